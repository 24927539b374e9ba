// Stand-in for InstanceIdResult (com.google.firebase:firebase-iid), written for this project:
// Google's services can't be reached, so the token comes from FirebaseInstanceId, made on this machine.
package com.google.firebase.iid;

/** The push token of this app instance. */
public final class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
