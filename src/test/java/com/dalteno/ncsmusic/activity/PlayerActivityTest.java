/*
 * These Robolectric tests cover the full player screen, reached the way a user would reach it.
 * setUp taps the first home row, lets AppHost run the started SongService and builds
 * PlayerActivity from the recorded intent. The tests then press the player's buttons and read both
 * the views and the service's MediaPlayer, whose shadow plays every stream for AppHost.TRACK_MS.
 * Time passes only when the main looper is idled, either through AppHost.waitFor or directly.
 */
package com.dalteno.ncsmusic.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalteno.ncsmusic.AppHost;
import com.dalteno.ncsmusic.R;
import com.dalteno.ncsmusic.service.SongService;
import com.dalteno.ncsmusic.util.PlayerConstants;
import com.dalteno.ncsmusic.util.UtilFunctions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    private ActivityController<PlayerActivity> controller;
    private PlayerActivity player;

    /** From the app's start: taps the first home row and opens the screen the tap starts. */
    @Before
    public void setUp() {
        AppHost.setUpDevice();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first fragment in the manager is taken to be the home list.
        RecyclerView list = (RecyclerView) main.getSupportFragmentManager().getFragments().get(0)
                .getView().findViewById(R.id.lvPosts);
        AppHost.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // This delivers the tap's start request, so SongService begins loading track 0 before the
        // player screen is checked.
        AppHost.serveServices();
        controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        player = controller.get();
        waitPlaying(0);
    }

    @Test
    public void showsThePlayingTrackAndItsProgressWhileShown() {
        assertEquals(PlayerConstants.SONGS_LIST.get(0).getUser().getUsername(), player.tvArtist.getText().toString());
        assertFalse(player.loadingBar.isShown() || player.imgLoading.isShown());
        AppHost.waitFor(() -> player.tvStartTime.getText().length() > 0);
        // The shown length is the device's track length in the app's format: 180000 ms shows as
        // 3:00.
        assertEquals(UtilFunctions.formatDuration(AppHost.TRACK_MS), player.tvDuration.getText().toString());

        final int[] updates = {0};
        LocalBroadcastManager.getInstance(player).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates[0]++;
            }
        }, new IntentFilter(SongService.NOTIFY_UPDATE_DURATION));
        // While paused, no progress broadcasts may arrive. The 700 ms lets an update already under
        // way land before counting, the count must hold for the next 1200 ms, and it must grow
        // again after resume.
        controller.pause();
        idle(700);
        int seen = updates[0];
        idle(1200);
        assertEquals(seen, updates[0]);
        controller.resume();
        AppHost.waitFor(() -> updates[0] > seen);
    }

    @Test
    public void previousAndNextWrapAndPauseResumeAndSeekReachTheService() throws IOException {
        int last = PlayerConstants.SONGS_LIST.size() - 1;
        // Previous on the first track wraps to the last track in the queue.
        click(player.btnPrevious);
        waitPlaying(last);
        // the last track, on a page not yet shown, streams with one client id that the API accepts
        String stream = PlayerConstants.SONGS_LIST.get(last).getStreamURL();
        // A queue longer than ten shows that tracks beyond the first page were loaded. The stream
        // must also be the MediaPlayer's data source and must answer with HTTP 200.
        assertTrue(last >= 10 && stream.matches("http://127\\.0\\.0\\.1:8765/tracks/\\d+/stream\\?client_id=\\w{32}"));
        assertEquals(DataSource.toDataSource(stream), shadowOf(mediaPlayer()).getDataSource());
        assertEquals(200, ((HttpURLConnection) new URL(stream).openConnection()).getResponseCode());
        // Next on the last track wraps back to the first.
        click(player.btnNext);
        waitPlaying(0);

        click(player.btnPause);
        AppHost.waitFor(() -> player.btnPlay.isShown() && !PlayerConstants.IS_PLAY);
        click(player.btnPlay);
        AppHost.waitFor(() -> player.btnPause.isShown() && PlayerConstants.IS_PLAY);

        // Half of a 3:00 track is 1:30, so an elapsed text starting with 1:3 shows the seek
        // reached the MediaPlayer. The bar may move on by up to 5 while the test waits.
        player.seekBar.setProgress(50);
        shadowOf(player.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(player.seekBar);
        AppHost.waitFor(() -> player.tvStartTime.getText().toString().startsWith("1:3"));
        assertTrue(player.seekBar.getProgress() >= 50 && player.seekBar.getProgress() < 55);
    }

    @Test
    public void shuffleAndRepeatToggleShowTheirStateAndRepeatDecidesAtTheTrackEnd() {
        click(player.imgShuffle);
        click(player.imgRepeat);
        assertTrue(PlayerConstants.IS_SHUFFLE && PlayerConstants.IS_REPEAT);
        // The alpha shows each toggle's state: full opacity means on, lowered means off.
        assertTrue(player.imgShuffle.getAlpha() == 1f && player.imgRepeat.getAlpha() == 1f);
        // repeat turned on mid-track: the track starts again at its end
        finishTrack();
        assertEquals(0, PlayerConstants.ITEM_SELECTED);
        assertTrue(mediaPlayer().isPlaying() && mediaPlayer().getCurrentPosition() < AppHost.TRACK_MS / 2);

        // Next is pressed with shuffle still on, then shuffle goes off, and the test expects track
        // 1. Repeat is turned off only once track 1 plays, so that track started with repeat on.
        click(player.btnNext);
        click(player.imgShuffle);
        waitPlaying(1);
        click(player.imgRepeat);
        assertFalse(PlayerConstants.IS_SHUFFLE || PlayerConstants.IS_REPEAT);
        assertTrue(player.imgShuffle.getAlpha() < 1f && player.imgRepeat.getAlpha() < 1f);
        // repeat turned off on a track that started with it on: the queue moves on at its end
        finishTrack();
        waitPlaying(2);
    }

    /** A tap, then the main looper idles, as ButterKnife lets one click through per frame. */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MediaPlayer mediaPlayer() {
        // Reads the service's private MediaPlayer field by name. serveServices first delivers any
        // pending start requests.
        return ReflectionHelpers.getField(AppHost.serveServices(), "mMediaPlayer");
    }

    /** Once the selected track plays, lets it run to its end, and no further. */
    private static void finishTrack() {
        DataSource source = DataSource.toDataSource(PlayerConstants.SONGS_LIST.get(PlayerConstants.ITEM_SELECTED).getStreamURL());
        // Waiting for this track's stream to play means the remaining time is measured on the
        // right track.
        AppHost.waitFor(() -> source.equals(shadowOf(mediaPlayer()).getDataSource()) && mediaPlayer().isPlaying());
        // The time to idle is what is left of the track. For example, 40000 ms played leaves
        // 140000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppHost.TRACK_MS - mediaPlayer().getCurrentPosition()));
    }

    private static void idle(long ms) {
        // Waits in real time while waitFor keeps the main looper running.
        long until = System.currentTimeMillis() + ms;
        AppHost.waitFor(() -> System.currentTimeMillis() > until);
    }

    private void waitPlaying(int index) {
        String title = PlayerConstants.SONGS_LIST.get(index).getTitle();
        AppHost.waitFor(() -> title.equals(player.tvTitle.getText().toString()) && player.btnPause.isShown());
    }
}
