/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer, not served by any registry).
 * Would tell its listener when the audio output changes. The stand-in's output never changes, so
 * registering listens to nothing and the listener is never called.
 */
package com.google.android.exoplayer.audio;

import android.content.Context;

public final class AudioCapabilitiesReceiver {

    public interface Listener {
        void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities);
    }

    public AudioCapabilitiesReceiver(Context context, Listener listener) {
    }

    public void register() {
    }

    public void unregister() {
    }

}
