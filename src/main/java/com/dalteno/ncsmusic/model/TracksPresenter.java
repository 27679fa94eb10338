/*
 * Loads track lists from the SoundCloud API for a view, either by resolving a playlist URL or by
 * running a search query. Each public call first checks connectivity, then enqueues an
 * asynchronous Retrofit request whose callback passes tracks or an error message to the view. A
 * 401 response also removes the client ID used from the shared PlayerConstants.listClientID list.
 * Failures are turned into short readable messages.
 */
package com.dalteno.ncsmusic.model;

import android.content.Context;

import com.dalteno.ncsmusic.R;
import com.dalteno.ncsmusic.soundcloud.SoundCloudAPI;
import com.dalteno.ncsmusic.util.PlayerConstants;
import com.dalteno.ncsmusic.util.UtilFunctions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class TracksPresenter {

    private final TracksContract.View tracksView;
    private final SoundCloudAPI service;
    private Context mContext;

    public TracksPresenter(Context context,TracksContract.View tracksView,
                           SoundCloudAPI service) {
        this.tracksView = tracksView;
        this.service = service;
        mContext = context;
    }

    public void resolveFromPlaylist(String url, final String clientID) {
        // When offline, the call fails fast with a message and sends no request.
        if (!UtilFunctions.isOnline(mContext)) {
            tracksView.showErrorMessage(mContext.getString(R.string.error_internet_connection));
            return;
        }
        service.resolve(url, clientID).enqueue(new Callback<ResponseTrackList>() {
            @Override
            public void onResponse(Call<ResponseTrackList> call, Response<ResponseTrackList> response) {
                if(response.isSuccessful()) {
                    tracksView.showTracks(response.body().getTracks());
                    Timber.i("Tracks data was loaded from API.");
                } else if (response.code() == 401) {
                    errorUnauthorized(clientID);
                } else {
                    tracksView.showErrorMessage(response.code() + " " + response.message());
                }
            }

            @Override
            public void onFailure(Call<ResponseTrackList> call, Throwable t) {
                errorFailure(t);
            }
        });
    }

    public void search(String query, final String clientID) {
        if (!UtilFunctions.isOnline(mContext)) {
            tracksView.showErrorMessage(mContext.getString(R.string.error_internet_connection));
            return;
        }
        service.search(query, clientID).enqueue(new Callback<ResponseSearch>() {
            @Override
            public void onResponse(Call<ResponseSearch> call, Response<ResponseSearch> response) {
                if (response.isSuccessful()) {
                    // Search results arrive under a collection field instead of a tracks list.
                    tracksView.showTracks(response.body().getCollection());
                    Timber.i("tracks data was loaded from API.");
                } else if (response.code() == 401) {
                    errorUnauthorized(clientID);
                } else {
                    tracksView.showErrorMessage(response.code() + " " + response.message());
                }
            }

            @Override
            public void onFailure(Call<ResponseSearch> call, Throwable t) {
                errorFailure(t);
            }
        });
    }

    private void errorUnauthorized(String clientID) {
        // This changes an app-wide list by removing this exact client ID; an absent ID leaves the
        // list as it was.
        PlayerConstants.listClientID.remove(clientID);
        tracksView.showErrorMessage(mContext.getString(R.string.msg_error_unauthorized));
    }

    private void errorFailure(Throwable t) {
        // Falls back to the throwable's own description when it has no message, so
        // parseStringError never receives null.
        tracksView.showErrorMessage(parseStringError(t.getMessage() != null ? t.getMessage() : t.toString()));
        Timber.e(t, "Unable to load the tracks data from API.");
    }

    /**
     * Tests the lowercased text in order, and the first match wins. "unable to resolve host" text
     * becomes "Cannot connect to server", timeout text containing "after" becomes "Internet slow",
     * and unmatched text comes back lowercased.
     */
    private String parseStringError(String s) {
        String result = s.toLowerCase();
        if (result.contains("ssl")) {
            result = "Error connect to server";
        } else if (result.contains("after")) {
            result = "Internet slow";
        } else if (result.contains("resolve host")) {
            result = "Cannot connect to server";
        }
        return result;
    }
}
