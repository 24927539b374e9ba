package com.norsavio.online.events;

/**
 * Posted when an avatar upload ends; response is true only when the new picture was stored.
 */
public class SaveAvatarResultEvent {

    public boolean response;

    public SaveAvatarResultEvent(boolean response) {
        this.response = response;
    }
}
