package com.norsavio.online.events;

/**
 * Posted with the new number of unread notifications after a push message arrives.
 */
public class ChangeNotificationsCountEvent {

    public int count;

    public ChangeNotificationsCountEvent(int count) {
        this.count = count;
    }
}
