/*
 * Static helpers turn play, pause, next, previous and stop presses into either a start of
 * SongService or a local broadcast to it, depending on whether the service is already running.
 * Next and previous first move the shared PlayerConstants.ITEM_SELECTED index within SONGS_LIST,
 * wrapping at either end, and only then start or signal the service. Pause is always broadcast;
 * stop is broadcast only while the service runs.
 */
package com.dalteno.ncsmusic.controls;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dalteno.ncsmusic.service.SongService;
import com.dalteno.ncsmusic.util.PlayerConstants;
import com.dalteno.ncsmusic.util.UtilFunctions;

/**
 * Provides standard playback controls to Activities and Widgets. Applications
 * interface with this class to provide standard controls such as playing,
 * pausing, skipping and stopping.
 */
public class Controls {

    static String LOG_CLASS = "Controls";

    /**
     * Play buton click
     */
    public static void playControl(Context context, boolean isNeedSendBroadcast) {
        // When running, the service is signalled by a "play" broadcast that carries the caller's
        // flag under the same key; otherwise the service is started and the flag is not passed on.
        if (UtilFunctions.isServiceRunning(SongService.class.getName(), context)) {
            Intent broadcast = new Intent("com.dalteno.ncsmusic.play");
            broadcast.putExtra("com.dalteno.ncsmusic.play", isNeedSendBroadcast);
            LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
        } else {
            Intent intent = new Intent(context, SongService.class);
            context.startService(intent);
        }
    }

    /**
     * Pause button click
     */
    public static void pauseControl(Context context) {
        // Sent whether or not the service runs; a local broadcast with no registered receiver is
        // simply dropped.
        Intent broadcast = new Intent("com.dalteno.ncsmusic.pause");
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
    }

    /**
     * Next button click
     */
    public static void nextControl(Context context) {
        boolean isServiceRunning = UtilFunctions.isServiceRunning(SongService.class.getName(), context);
        // With an empty queue nothing happens: the index is untouched and the service is neither
        // started nor signalled.
        if (PlayerConstants.SONGS_LIST.size() > 0) {
            // Wraps to the first track after the last, e.g. with 3 songs index 2 becomes 0.
            if (PlayerConstants.ITEM_SELECTED < PlayerConstants.SONGS_LIST.size() - 1) {
                PlayerConstants.ITEM_SELECTED++;
            } else {
                PlayerConstants.ITEM_SELECTED = 0;
            }
        } else {
            return;
        }
        // The running check was taken before the index change, so a stopped service is started
        // rather than sent a broadcast nobody would receive.
        if (!isServiceRunning) {
            Intent intent = new Intent(context, SongService.class);
            context.startService(intent);
        } else {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.dalteno.ncsmusic.next"));
        }
    }

    /**
     * Prev button click
     */
    public static void previousControl(Context context) {
        boolean isServiceRunning = UtilFunctions.isServiceRunning(SongService.class.getName(), context);
        if (PlayerConstants.SONGS_LIST.size() > 0) {
            // Wraps to the last track before the first, e.g. with 3 songs index 0 becomes 2.
            if (PlayerConstants.ITEM_SELECTED > 0) {
                PlayerConstants.ITEM_SELECTED--;
            } else {
                PlayerConstants.ITEM_SELECTED = PlayerConstants.SONGS_LIST.size() - 1;
            }
        } else {
            return;
        }
        if (!isServiceRunning) {
            Intent intent = new Intent(context, SongService.class);
            context.startService(intent);
        } else {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.dalteno.ncsmusic.previous"));
        }
    }

    /**
     * This method is used to stop the Service linked on Media Player
     */
    public static void stopControl(Context context) {
        boolean isServiceRunning = UtilFunctions.isServiceRunning(SongService.class.getName(), context);
        // The delete broadcast is sent only to a running service; otherwise the call does nothing.
        if (isServiceRunning) {
            Intent broadcast = new Intent("com.dalteno.ncsmusic.delete");
            LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
        }
    }
}
