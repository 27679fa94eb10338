/*
 * Stores a named playlist as a Realm object: name is the primary key, so each name identifies one
 * stored playlist, and tracks links to stored Track objects.
 */
package com.dalteno.ncsmusic.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class MyPlaylist extends RealmObject {

    @PrimaryKey
    private String name;
    private RealmList<Track> tracks;

    public MyPlaylist() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public RealmList<Track> getTracks() {
        return tracks;
    }

    public void setTracks(RealmList<Track> tracks) {
        this.tracks = tracks;
    }
}
