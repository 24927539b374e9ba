package com.norsavio.online.ui.player.util;

/**
 * DRM requests of the DASH player, sent as the SmoothStreaming player's are: each request's data
 * to the URL the request names. The content id and provider the players pass are not needed for
 * that.
 */
public class WidevineTestMediaDrmCallback extends SmoothStreamingTestMediaDrmCallback {

    public WidevineTestMediaDrmCallback(String contentId, String provider) {
    }

}
