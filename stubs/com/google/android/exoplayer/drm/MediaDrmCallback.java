/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer, not served by any registry).
 * Executes a DRM scheme's provisioning and key requests against a license server. The stand-in
 * plays no protected streams, so the engine makes no such requests; the callbacks the app builds
 * its DASH and SmoothStreaming players with implement this.
 */
package com.google.android.exoplayer.drm;

import android.media.MediaDrm;

import java.util.UUID;

public interface MediaDrmCallback {

    byte[] executeProvisionRequest(UUID uuid, MediaDrm.ProvisionRequest request) throws Exception;

    byte[] executeKeyRequest(UUID uuid, MediaDrm.KeyRequest request) throws Exception;

}
