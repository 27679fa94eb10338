package com.dalteno.ncsmusic.model;

import java.util.List;

/**
 * Declares the callbacks a tracks screen gives the presenter for reporting results.
 */
public interface TracksContract {
    interface View {
        void showTracks(List<Track> tracks);

        void showErrorMessage(String error);

        void refresh();
    }
}
