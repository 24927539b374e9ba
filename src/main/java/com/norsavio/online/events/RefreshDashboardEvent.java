package com.norsavio.online.events;

/**
 * Posted when the data behind the dashboard changed on the server, so it should be loaded again.
 */
public class RefreshDashboardEvent {
}
