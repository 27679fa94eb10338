package com.dalteno.ncsmusic.soundcloud;

import com.dalteno.ncsmusic.model.ResponseSearch;
import com.dalteno.ncsmusic.model.ResponseTrackList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The SoundCloud API calls TracksPresenter makes.
 */
public interface SoundCloudAPI {

    /**
     * Resolves a playlist permalink URL to the playlist with its tracks.
     */
    @GET("resolve")
    Call<ResponseTrackList> resolve(@Query("url") String url, @Query("client_id") String clientID);

    /**
     * Searches tracks by text.
     */
    @GET("tracks?linked_partitioning=1")
    Call<ResponseSearch> search(@Query("q") String query, @Query("client_id") String clientID);
}
