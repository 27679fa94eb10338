/*
 * Holds a track's uploader as parsed from the API's user object and persisted in Realm alongside
 * the tracks that link to it.
 */
package com.dalteno.ncsmusic.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class User extends RealmObject {

    /**
     * The API id is the Realm primary key, so no two stored users can share an id, and every
     * SerializedName key below matches the JSON field the value is read from.
     */
    @PrimaryKey
    @SerializedName("id")
    private long id;
    @SerializedName("username")
    private String username;
    @SerializedName("permalink_url")
    private String permalinkUrl;
    @SerializedName("avatar_url")
    private String avatarUrl;

    public User() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPermalinkUrl() {
        return permalinkUrl;
    }

    public void setPermalinkUrl(String permalinkUrl) {
        this.permalinkUrl = permalinkUrl;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
