package com.norsavio.online.events;

/**
 * Posted when the teacher rating has been sent, so the dashboard loads its data again.
 */
public class TeacherRatingResponseEvent {
}
