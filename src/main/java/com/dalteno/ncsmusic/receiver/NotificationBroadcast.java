/*
 * Maps two kinds of broadcast to Controls: media button key events and the NOTIFY_* actions that
 * SongService defines. Key events act only on key down. Play-pause picks pause or play from the
 * shared IS_PLAY flag, and any other key or action is ignored.
 */
package com.dalteno.ncsmusic.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.dalteno.ncsmusic.controls.Controls;
import com.dalteno.ncsmusic.service.SongService;
import com.dalteno.ncsmusic.util.PlayerConstants;

/**
 * Turns the notification's button broadcasts and media button events into playback controls.
 */
public class NotificationBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
            KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // A button press arrives as a down event and an up event, so acting only on down runs
            // each command once; an intent without a key event is skipped.
            if (keyEvent == null || keyEvent.getAction() != KeyEvent.ACTION_DOWN)
                return;

            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // Play-pause toggles against IS_PLAY: when playing it pauses, otherwise it
                    // sends play with the same true flag as the play key.
                    if (PlayerConstants.IS_PLAY) {
                        Controls.pauseControl(context);
                    } else {
                        Controls.playControl(context, true);
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    Controls.playControl(context, true);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    Controls.pauseControl(context);
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    Controls.stopControl(context);
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    Controls.nextControl(context);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    Controls.previousControl(context);
                    break;
            }
        } else if (SongService.NOTIFY_PLAY.equals(action)) {
            Controls.playControl(context, true);
        } else if (SongService.NOTIFY_PAUSE.equals(action)) {
            Controls.pauseControl(context);
        } else if (SongService.NOTIFY_NEXT.equals(action)) {
            Controls.nextControl(context);
        } else if (SongService.NOTIFY_DELETE.equals(action)) {
            // Removing the notification, the NOTIFY_DELETE action, stops playback the same way the
            // stop key does.
            Controls.stopControl(context);
        } else if (SongService.NOTIFY_PREVIOUS.equals(action)) {
            Controls.previousControl(context);
        }
    }

    /**
     * Returns this receiver's fully qualified class name.
     */
    public String ComponentName() {
        return this.getClass().getName();
    }
}
