/*
 * Plays tracks from the home list through SongService under Robolectric and checks the
 * notification, the player's data source and state, moving on and shuffling at a track's end,
 * notification buttons and media keys, delete, and audio focus handling. Each test starts from
 * setUp: the activity opens, row 1 of the first page is tapped, AppHost.serveServices returns the
 * running service, and waitPlaying blocks until the player is on that track's stream URL. The
 * player is read by reflection from the service's mMediaPlayer field, falling back to the last one
 * seen playing once the service has let it go. Time moves only by idling the main looper, so track
 * ends and delays happen without real waiting.
 */
package com.dalteno.ncsmusic.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalteno.ncsmusic.AppHost;
import com.dalteno.ncsmusic.R;
import com.dalteno.ncsmusic.activity.MainActivity;
import com.dalteno.ncsmusic.controls.Controls;
import com.dalteno.ncsmusic.fragment.ListHomeFragment;
import com.dalteno.ncsmusic.model.Track;
import com.dalteno.ncsmusic.receiver.NotificationBroadcast;
import com.dalteno.ncsmusic.util.AlbumArtCache;
import com.dalteno.ncsmusic.util.PlayerConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Under Robolectric the notification manager, audio manager and media player are shadows, which
 * the helpers below inspect through shadowOf.
 */
@RunWith(RobolectricTestRunner.class)
public class SongServiceTest {
    private MainActivity activity;
    /**
     * Set in setUp; player() and notification() read through it.
     */
    private SongService service;

    /** The app opens on the home list and row 1 is tapped; the service plays it. */
    @Before
    public void setUp() {
        AppHost.setUpDevice();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // home() is null until the fragment has a view, so both parts are checked before waiting
        // for the first page of 10.
        AppHost.waitFor(() -> home() != null && home().getAdapter().getItemCount() == 10);
        home().findViewHolderForAdapterPosition(1).itemView.performClick();
        // The tap starts the service, and this returns the instance the helpers read.
        service = AppHost.serveServices();
        waitPlaying(1);
    }

    @Test
    public void playsTheTappedTrackShowsItInTheNotificationAndMovesOnAtTheEnd() {
        Track track = PlayerConstants.SONGS_LIST.get(1);
        // The stream URL is built from the track id and a 32-character client id on the local API
        // address.
        assertTrue(track.getStreamURL().matches("http://127\\.0\\.0\\.1:8765/tracks/\\d+/stream\\?client_id=\\w{32}"));
        // Art loads asynchronously; the notification must show the very bitmap the cache holds,
        // compared by identity.
        AppHost.waitFor(() -> AlbumArtCache.getInstance().getBigImage(track.getArtworkURL()) != null
                && art(notificationView()) == AlbumArtCache.getInstance().getBigImage(track.getArtworkURL()));
        View view = notificationView();
        assertEquals(track.getTitle(), text(view, R.id.textSongName));
        assertEquals(track.getUser().getUsername(), text(view, R.id.textAlbumName));
        // While playing, the pause button is shown and the play button is gone.
        assertEquals(View.VISIBLE, view.findViewById(R.id.btn_player_pause).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.btn_player_play).getVisibility());
        // The title is also put in the notification extras, not only in its custom view.
        assertEquals(track.getTitle(), notification().extras.getString(Notification.EXTRA_TITLE));
        // a channel of no importance would hide it
        assertEquals(NotificationManager.IMPORTANCE_LOW, activity.getSystemService(NotificationManager.class)
                .getNotificationChannel(notification().getChannelId()).getImportance());

        // With shuffle off, the end of row 1 moves on to row 2.
        finishTrack();
        waitPlaying(2);

        // With shuffle on, each of three track ends records how far the index moved, modulo the
        // list size; with 10 tracks, going from 9 to 0 counts as a move of 1.
        PlayerConstants.IS_SHUFFLE = true;
        Set<Integer> moves = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            int from = PlayerConstants.ITEM_SELECTED;
            finishTrack();
            // Waiting for the new prepare first makes sure ITEM_SELECTED already holds the index
            // the shuffle chose when waitPlaying reads it.
            AppHost.waitFor(() -> shadowOf(player()).getState() == ShadowMediaPlayer.State.PREPARING);
            waitPlaying(PlayerConstants.ITEM_SELECTED);
            moves.add((PlayerConstants.ITEM_SELECTED - from + last() + 1) % (last() + 1));
        }
        // Fails only if every move was exactly 1, that is, if shuffle only stepped to the next
        // track each time.
        assertTrue(moves.size() > 1 || !moves.contains(1));
    }

    /** Rows 1, 2, 1, 2, 1 with the art cached: the lock screen must not recycle the cache's art. */
    @Test
    public void aTrackPlaysAgainAfterAnotherOne() {
        Track track = PlayerConstants.SONGS_LIST.get(1);
        AppHost.waitFor(() -> AlbumArtCache.getInstance().getBigImage(track.getArtworkURL()) != null);
        // Each tap plays the row again, and row 1 is the last one played, its art already in the
        // cache.
        for (int row : new int[]{2, 1, 2, 1}) {
            home().findViewHolderForAdapterPosition(row).itemView.performClick();
            AppHost.serveServices();
            waitPlaying(row);
        }
        View view = notificationView();
        assertEquals(track.getTitle(), text(view, R.id.textSongName));
        // a recycled bitmap can't be shown (a device refuses to parcel it into the notification)
        assertTrue(art(view) == AlbumArtCache.getInstance().getBigImage(track.getArtworkURL()) && !art(view).isRecycled());
        // The in-app now-playing bar shows the same title and its pause button.
        assertEquals(track.getTitle(), text(activity.findViewById(R.id.linearLayoutPlayingSong), R.id.tv_song_name));
        assertTrue(activity.findViewById(R.id.btn_player_pause).isShown());
    }

    @Test
    public void notificationButtonsAndMediaKeysReachTheService() {
        // Each click idles the looper and serves services, so the button's broadcast reaches the
        // service before the wait.
        click(R.id.btn_player_pause);
        AppHost.waitFor(() -> !PlayerConstants.IS_PLAY && !player().isPlaying());
        // Once paused, the notification offers play.
        assertEquals(View.VISIBLE, notificationView().findViewById(R.id.btn_player_play).getVisibility());
        click(R.id.btn_player_play);
        AppHost.waitFor(() -> PlayerConstants.IS_PLAY && player().isPlaying());
        click(R.id.btn_player_next);
        waitPlaying(2);
        click(R.id.btnPrevious);
        waitPlaying(1);
        // From row 1 the first press goes to row 0 and the second wraps round to the last row.
        click(R.id.btnPrevious);
        click(R.id.btnPrevious);
        waitPlaying(last());

        // Play/pause toggles on each press, while the separate pause and play keys set the state
        // directly.
        mediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        AppHost.waitFor(() -> !player().isPlaying());
        mediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        AppHost.waitFor(() -> player().isPlaying());
        mediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
        AppHost.waitFor(() -> !player().isPlaying());
        mediaKey(KeyEvent.KEYCODE_MEDIA_PLAY);
        AppHost.waitFor(() -> player().isPlaying());
        // Next from the last row wraps to row 0, and previous from row 0 wraps back to the last.
        mediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
        waitPlaying(0);
        mediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        waitPlaying(last());

        // Delete hides the now-playing bar, leaves no service to serve, removes the notification
        // and releases the player, whose shadow ends in END.
        click(R.id.btnDelete);
        AppHost.waitFor(() -> !activity.findViewById(R.id.linearLayoutPlayingSong).isShown());
        assertNull(AppHost.serveServices());
        assertNull(notification());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player()).getState());
    }

    @Test
    public void audioFocusLossPausesDuckingLowersTheVolumeAndGainResumesUnlessTheUserPaused() {
        // Takes the listener from the last focus request the app made, so calling it acts as the
        // system changing focus.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(activity.getSystemService(AudioManager.class))
                .getLastAudioFocusRequest().listener;
        // Both a permanent and a transient loss pause the player and clear IS_PLAY, and a later
        // gain resumes it.
        for (int loss : new int[]{AudioManager.AUDIOFOCUS_LOSS, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT}) {
            focus.onAudioFocusChange(loss);
            AppHost.waitFor(() -> !PlayerConstants.IS_PLAY && !player().isPlaying());
            focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
            AppHost.waitFor(() -> PlayerConstants.IS_PLAY && player().isPlaying());
        }

        // Ducking keeps playing at volume 0.1, and a gain restores 1.0.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertTrue(player().isPlaying());
        assertEquals(0.1f, shadowOf(player()).getLeftVolume(), 0.001f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1.0f, shadowOf(player()).getLeftVolume(), 0.001f);

        // A pause by the user while ducked must survive a later loss and gain; idling a second
        // gives any delayed resume time to happen before the check.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        Controls.pauseControl(activity);
        AppHost.waitFor(() -> !player().isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle(1000);
        assertTrue(!PlayerConstants.IS_PLAY && !player().isPlaying());

        // After the user plays again, the volume is back at full, and a transient loss and a gain
        // once more pause and resume.
        Controls.playControl(activity, true);
        AppHost.waitFor(() -> player().isPlaying());
        assertEquals(1.0f, shadowOf(player()).getLeftVolume(), 0.001f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        AppHost.waitFor(() -> !player().isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        AppHost.waitFor(() -> player().isPlaying());
    }

    /**
     * Returns null while no home fragment has a view, which the wait in setUp relies on.
     */
    private RecyclerView home() {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ListHomeFragment && fragment.getView() != null) {
                return (RecyclerView) fragment.getView().findViewById(R.id.lvPosts);
            }
        }
        return null;
    }

    private static int last() {
        return PlayerConstants.SONGS_LIST.size() - 1;
    }

    private MediaPlayer player() {
        // Reads the service's private field; when that is null, the player last seen playing is
        // used, so checks made after delete still have a player to inspect.
        MediaPlayer player = ReflectionHelpers.getField(service, "mMediaPlayer");
        return player != null ? player : lastPlayer;
    }

    private MediaPlayer lastPlayer;

    /** Waits until the service plays SONGS_LIST[index] from its stream URL. */
    private void waitPlaying(int index) {
        // A DataSource built from the same URL compares equal to the one the shadow recorded.
        DataSource source = DataSource.toDataSource(PlayerConstants.SONGS_LIST.get(index).getStreamURL());
        // All four must hold together: the right index, the player on that URL, the player
        // playing, and the app's play flag.
        AppHost.waitFor(() -> PlayerConstants.ITEM_SELECTED == index && source.equals(shadowOf(player()).getDataSource())
                && player().isPlaying() && PlayerConstants.IS_PLAY);
        // Kept for player() to fall back on once the service's field is cleared.
        lastPlayer = player();
    }

    /** Lets the playing track run to its end, and no further. */
    private void finishTrack() {
        // Idles for TRACK_MS minus the current position, so the clock stops right at the end and
        // the next track has not advanced.
        idle(AppHost.TRACK_MS - player().getCurrentPosition());
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Notification notification() {
        // The shadow returns null when nothing is posted under this id, which the check after
        // delete relies on.
        return shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(service.NOTIFICATION_ID);
    }

    private View notificationView() {
        Context app = activity.getApplicationContext();
        // Inflates the notification's RemoteViews into a throwaway parent so its texts, images and
        // buttons can be read and clicked.
        return notification().contentView.apply(app, new FrameLayout(app));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Bitmap art(View view) {
        return ((BitmapDrawable) ((ImageView) view.findViewById(R.id.imageViewAlbumArt)).getDrawable()).getBitmap();
    }

    /** Taps a button of the shown notification. */
    private void click(int id) {
        // A button can only be clicked on a notification that is posted.
        assertNotNull(notification());
        notificationView().findViewById(id).performClick();
        // A short idle runs the work the click queued, then any service start it caused is served.
        idle(10);
        AppHost.serveServices();
    }

    /** A media button press, as Android hands it to the receiver the service registered. */
    private void mediaKey(int keyCode) {
        // The explicit component sends the broadcast straight to NotificationBroadcast.
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .setComponent(new ComponentName(activity, NotificationBroadcast.class))
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.sendBroadcast(intent);
        // A press is a DOWN event followed by an UP event with the same key code.
        activity.sendBroadcast(new Intent(intent).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, keyCode)));
        idle(10);
        AppHost.serveServices();
    }
}
