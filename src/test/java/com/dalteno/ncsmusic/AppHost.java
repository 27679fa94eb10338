package com.dalteno.ncsmusic;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dalteno.ncsmusic.service.SongService;
import com.dalteno.ncsmusic.util.PlayerConstants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in a run, which Android and the device do for the app: it is not the app's code.
 * Robolectric only records startService, so serveServices runs what the app started on SongService,
 * as Android would, and reports it running to ActivityManager; the device's decoder is
 * ShadowMediaPlayer, told that every stream is a track of TRACK_MS.
 */
public final class AppHost {
    public static final int TRACK_MS = 180000;
    private static ServiceController<SongService> service;

    private AppHost() {
    }

    /**
     * The device: every data source plays TRACK_MS and is prepared after 100 ms. The app's play
     * state starts as in a new process (Robolectric keeps static fields from test to test), so the
     * last test's service is destroyed: else it stays registered with LocalBroadcastManager's
     * static instance and plays along.
     */
    public static void setUpDevice() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(TRACK_MS, 100));
        if (service != null) {
            service.destroy();
        }
        service = null;
        PlayerConstants.SONGS_LIST.clear();
        PlayerConstants.ITEM_SELECTED = 0;
        PlayerConstants.IS_PLAY = PlayerConstants.IS_LOADED = false;
        PlayerConstants.IS_SHUFFLE = PlayerConstants.IS_REPEAT = false;
    }

    /** Lets time pass on the main looper (and so on the app's timers) while other threads work. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Android's part of startService and stopSelf: every Intent the app started reaches
     * SongService.onStartCommand (created first if it isn't running); a service that stopped
     * itself is destroyed. Returns the running service or null.
     */
    public static SongService serveServices() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(SongService.class, intent).create();
                setRunning(true);
            }
            service.withIntent(intent).startCommand(0, 1);
        }
        if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
            service.destroy();
            service = null;
            setRunning(false);
        }
        return service == null ? null : service.get();
    }

    private static void setRunning(boolean running) {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(context, SongService.class);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(running ? Collections.singletonList(info)
                        : Collections.<ActivityManager.RunningServiceInfo>emptyList());
    }
}
