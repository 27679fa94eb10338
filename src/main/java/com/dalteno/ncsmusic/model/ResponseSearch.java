package com.dalteno.ncsmusic.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a track search: the matching tracks.
 */
public class ResponseSearch {

    @SerializedName("collection")
    private List<Track> collection;

    public List<Track> getCollection() {
        return collection;
    }
}
