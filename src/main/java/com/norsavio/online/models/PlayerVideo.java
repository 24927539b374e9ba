/*
 * Keeps the last playback position in milliseconds for each video id in Realm; getPositionById
 * reads it and defaults to 0, and updatePositionById upserts it stamped with the current date.
 */
package com.norsavio.online.models;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class PlayerVideo extends RealmObject {

    @PrimaryKey
    private String id;
    private long positionMs;

    @Index
    private Date updatedDate;

    public void setId(String id) {
        this.id = id;
    }

    public void setPositionMs(long positionMs) {
        this.positionMs = positionMs;
    }

    public void setUpdatedDate(Date updatedDate) {
        this.updatedDate = updatedDate;
    }

    public PlayerVideo() {}

    public String getId() {
        return id;
    }

    public long getPositionMs() {
        return positionMs;
    }

    public Date getUpdatedDate() {
        return updatedDate;
    }

    /**
     * Returns 0 for a null or empty id or for an id with no stored record, so callers can start
     * playback from the beginning.
     */
    public static long getPositionById(Realm realm, String videoId) {
        if (videoId != null && !videoId.equals("")) {
            PlayerVideo video = realm.where(PlayerVideo.class).equalTo("id", videoId).findFirst();
            if (video != null) {
                return video.getPositionMs();
            }
        }
        return 0;
    }
    public static void updatePositionById(Realm realm, String videoId, Long videoPositionMs) {
        if (videoId != null && !videoId.equals("")) {
            // Null and non-positive positions are ignored, so a position of 0 never overwrites an
            // earlier saved one.
            if (videoPositionMs != null && videoPositionMs > 0) {
                // Save the video position in the local database
                PlayerVideo playerVideo = new PlayerVideo();
                playerVideo.setId(videoId);
                playerVideo.setPositionMs(videoPositionMs);
                playerVideo.setUpdatedDate(new Date());
                // The write runs in its own transaction, so the caller must not already be inside
                // one on this Realm, or beginTransaction throws.
                realm.beginTransaction();
                realm.copyToRealmOrUpdate(playerVideo);
                realm.commitTransaction();
            }
        }
    }
}
