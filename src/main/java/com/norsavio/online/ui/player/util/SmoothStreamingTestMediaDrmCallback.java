package com.norsavio.online.ui.player.util;

import android.media.MediaDrm;
import android.text.TextUtils;

import com.google.android.exoplayer.drm.MediaDrmCallback;
import com.google.android.exoplayer.util.Util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * PlayReady requests for SmoothStreaming: the license is asked for with a SOAP request to the
 * license server that the key request names.
 */
public class SmoothStreamingTestMediaDrmCallback implements MediaDrmCallback {

    private static final Map<String, String> KEY_REQUEST_PROPERTIES = new HashMap<>();
    static {
        KEY_REQUEST_PROPERTIES.put("Content-Type", "text/xml");
        KEY_REQUEST_PROPERTIES.put("SOAPAction", "http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense");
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
        return Util.executePost(request.getDefaultUrl(), request.getData(), KEY_REQUEST_PROPERTIES);
    }

}
