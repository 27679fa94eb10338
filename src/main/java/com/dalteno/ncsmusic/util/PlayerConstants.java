package com.dalteno.ncsmusic.util;

import com.dalteno.ncsmusic.model.Track;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Playback state shared by the screens, the service and the controls.
 */
public class PlayerConstants {

    // The play queue and the index of the track being played in it.
    public static List<Track> SONGS_LIST = new ArrayList<>();
    public static int ITEM_SELECTED;

    public static boolean IS_PLAY;
    public static boolean IS_LOADED;
    public static boolean IS_REPEAT;
    public static boolean IS_SHUFFLE;

    // SoundCloud client ids; a rejected one is removed by TracksPresenter.
    public static List<String> listClientID = new ArrayList<>(Arrays.asList(
            "4f2a9c1e7b3d4e6f8a0b1c2d3e4f5a6b",
            "9e8d7c6b5a4f3e2d1c0b9a8f7e6d5c4b"));

    private static final Random random = new Random();

    public static String getClientID() {
        return listClientID.get(random.nextInt(listClientID.size()));
    }
}
