package com.norsavio.online.events;

/**
 * Posted when the user picks another level to browse in the calendar.
 */
public class ChangeLevelEvent {

    public String levelId;

    public ChangeLevelEvent(String levelId) {
        this.levelId = levelId;
    }
}
