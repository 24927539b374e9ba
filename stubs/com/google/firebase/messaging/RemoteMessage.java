// Stand-in for RemoteMessage (com.google.firebase:firebase-messaging), written for this project:
// the library is not served and Google's services can't be reached; a message is built from its
// sender and data payload wherever it comes from (FirebaseMessagingService makes them from start intents).
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** A push message: who sent it and its key/value data payload. */
public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;

    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }
}
