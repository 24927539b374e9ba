package com.norsavio.online.events;

/**
 * Posted when a password change ends. response is true on success; otherwise data holds the
 * server's reply body (with its field errors), or null when there was no reply.
 */
public class SavePasswordResultEvent {

    public boolean response;
    public String data;

    public SavePasswordResultEvent(boolean response, String data) {
        this.response = response;
        this.data = data;
    }
}
