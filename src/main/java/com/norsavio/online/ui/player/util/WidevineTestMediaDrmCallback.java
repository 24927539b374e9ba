package com.norsavio.online.ui.player.util;

import android.media.MediaDrm;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.exoplayer.drm.MediaDrmCallback;
import com.google.android.exoplayer.util.Util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Widevine requests for DASH: the license is asked for from the license server that the key
 * request names, for the given content id and provider.
 */
public class WidevineTestMediaDrmCallback implements MediaDrmCallback {

    private final String contentId;
    private final String provider;

    public WidevineTestMediaDrmCallback(String contentId, String provider) {
        this.contentId = contentId;
        this.provider = provider;
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, MediaDrm.ProvisionRequest request) throws IOException {
        String url = request.getDefaultUrl() + "&signedRequest=" + new String(request.getData(), StandardCharsets.UTF_8);
        return Util.executePost(url, null, null);
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, MediaDrm.KeyRequest request) throws IOException {
        if (TextUtils.isEmpty(request.getDefaultUrl())) {
            throw new IOException("The key request names no license server");
        }
        String url = Uri.parse(request.getDefaultUrl()).buildUpon()
                .appendQueryParameter("video_id", contentId)
                .appendQueryParameter("provider", provider)
                .build().toString();
        return Util.executePost(url, request.getData(), null);
    }

}
