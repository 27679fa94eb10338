/*
 * Gson fills tracks from the JSON "tracks" array; it stays null if the field is absent.
 */
package com.dalteno.ncsmusic.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A resolved playlist: its tracks.
 */
public class ResponseTrackList {

    @SerializedName("tracks")
    private List<Track> tracks;

    public List<Track> getTracks() {
        return tracks;
    }
}
