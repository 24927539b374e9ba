package com.norsavio.online.ui.player.util;

import android.media.MediaDrm;

import com.google.android.exoplayer.drm.MediaDrmCallback;
import com.google.android.exoplayer.util.Util;

import java.io.IOException;
import java.util.UUID;

/**
 * DRM requests of the SmoothStreaming player: each request's data is posted to the URL the
 * request names, and the reply's body is the answer.
 */
public class SmoothStreamingTestMediaDrmCallback implements MediaDrmCallback {

    @Override
    public byte[] executeProvisionRequest(UUID uuid, MediaDrm.ProvisionRequest request) throws IOException {
        return Util.executePost(request.getDefaultUrl(), request.getData());
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, MediaDrm.KeyRequest request) throws IOException {
        return Util.executePost(request.getDefaultUrl(), request.getData());
    }

}
