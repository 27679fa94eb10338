/*
 * Builds a Track's JSON by hand, reading each value through its getter and writing it under the
 * key Track is parsed from, so the output can be read back as a Track.
 */
package com.dalteno.ncsmusic.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class TrackSerializer implements JsonSerializer<Track> {

    @Override
    public JsonElement serialize(Track src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject result = new JsonObject();
        result.addProperty("id", src.getId());
        result.addProperty("title", src.getTitle());
        result.addProperty("duration", src.getDuration());
        result.addProperty("stream_url", src.getStreamURL());
        // This writes the getter's resized URL, so re-parsing keeps the t500x500 form.
        result.addProperty("artwork_url", src.getArtworkURL());
        result.addProperty("permalink_url", src.getPermanlinkURL());
        result.addProperty("favoritings_count", src.getFavoritesCount());
        result.addProperty("playback_count", src.getPlaybackCount());
        result.addProperty("download_count", src.getDownloadCount());
        result.addProperty("genre", src.getGenre());

        // User goes through the context, so any adapter registered for User applies.
        JsonElement user = context.serialize(src.getUser());
        result.add("user", user);

        return result;
    }
}
