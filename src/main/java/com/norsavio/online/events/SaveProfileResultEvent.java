package com.norsavio.online.events;

/**
 * Posted when a profile save ends; response is true only when the new profile was stored.
 */
public class SaveProfileResultEvent {

    public boolean response;

    public SaveProfileResultEvent(boolean response) {
        this.response = response;
    }
}
