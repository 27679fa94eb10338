/*
 * Holds one track as both a Gson-mapped API record and a Realm-stored object, so a track parsed
 * from a response can be persisted without conversion. The SerializedName keys name the JSON
 * fields read on parsing, and TrackSerializer writes the same keys back through the getters. Only
 * the artwork getter changes its value; every other accessor returns or stores the field
 * unchanged.
 */
package com.dalteno.ncsmusic.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Track extends RealmObject {

    /**
     * The API id is also the Realm primary key, so no two stored tracks can share an id.
     */
    @PrimaryKey
    @SerializedName("id")
    private long id;
    @SerializedName("title")
    private String title;
    /**
     * Nested user object from the JSON, kept as a link to a Realm User record.
     */
    @SerializedName("user")
    private User user;
    @SerializedName("duration")
    private long duration;
    @SerializedName("stream_url")
    private String streamURL;
    @SerializedName("artwork_url")
    private String artworkURL;
    @SerializedName("permalink_url")
    private String permanlinkURL;
    @SerializedName("favoritings_count")
    private long favoritesCount;
    @SerializedName("playback_count")
    private long playbackCount;
    @SerializedName("download_count")
    private long downloadCount;
    @SerializedName("genre")
    private String genre;

    public Track() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getStreamURL() {
        return streamURL;
    }

    public void setStreamURL(String streamURL) {
        this.streamURL = streamURL;
    }

    /**
     * Replaces every occurrence of "large" in the stored URL, so a name ending "abc-large.jpg" is
     * returned as "abc-t500x500.jpg". The field itself keeps the original value, and a null URL is
     * returned as null.
     */
    public String getArtworkURL() {
        //Get sized artwork image
        return (artworkURL != null) ? artworkURL.replace("large", "t500x500") : artworkURL;
    }

    public void setArtworkURL(String artworkURL) {
        this.artworkURL = artworkURL;
    }

    public String getPermanlinkURL() {
        return permanlinkURL;
    }

    public void setPermanlinkURL(String permanlinkURL) {
        this.permanlinkURL = permanlinkURL;
    }

    public long getFavoritesCount() {
        return favoritesCount;
    }

    public void setFavoritesCount(long favoritesCount) {
        this.favoritesCount = favoritesCount;
    }

    public long getPlaybackCount() {
        return playbackCount;
    }

    public void setPlaybackCount(long playbackCount) {
        this.playbackCount = playbackCount;
    }

    public long getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(long downloadCount) {
        this.downloadCount = downloadCount;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }
}
