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
import org.robolectric.util.ReflectionHelpers;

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
        RecyclerView list = (RecyclerView) main.getSupportFragmentManager().getFragments().get(0)
                .getView().findViewById(R.id.lvPosts);
        AppHost.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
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
        assertEquals(UtilFunctions.formatDuration(AppHost.TRACK_MS), player.tvDuration.getText().toString());

        final int[] updates = {0};
        LocalBroadcastManager.getInstance(player).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates[0]++;
            }
        }, new IntentFilter(SongService.NOTIFY_UPDATE_DURATION));
        controller.pause();
        idle(700);
        int seen = updates[0];
        idle(1200);
        assertEquals(seen, updates[0]);
        controller.resume();
        AppHost.waitFor(() -> updates[0] > seen);
    }

    @Test
    public void previousAndNextWrapAndPauseResumeAndSeekReachTheService() {
        int last = PlayerConstants.SONGS_LIST.size() - 1;
        click(player.btnPrevious);
        waitPlaying(last);
        click(player.btnNext);
        waitPlaying(0);

        click(player.btnPause);
        AppHost.waitFor(() -> player.btnPlay.isShown() && !PlayerConstants.IS_PLAY);
        click(player.btnPlay);
        AppHost.waitFor(() -> player.btnPause.isShown() && PlayerConstants.IS_PLAY);

        player.seekBar.setProgress(50);
        shadowOf(player.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(player.seekBar);
        AppHost.waitFor(() -> player.tvStartTime.getText().toString().startsWith("1:3"));
        assertTrue(player.seekBar.getProgress() >= 50 && player.seekBar.getProgress() < 55);
    }

    @Test
    public void shuffleAndRepeatToggleShowTheirStateAndRepeatLoopsTheNextTrack() {
        click(player.imgShuffle);
        click(player.imgRepeat);
        assertTrue(PlayerConstants.IS_SHUFFLE && PlayerConstants.IS_REPEAT);
        assertTrue(player.imgShuffle.getAlpha() == 1f && player.imgRepeat.getAlpha() == 1f);
        click(player.btnNext);
        waitPlaying(1);
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(AppHost.serveServices(), "mMediaPlayer");
        assertTrue(mediaPlayer.isLooping());

        click(player.imgShuffle);
        click(player.imgRepeat);
        assertFalse(PlayerConstants.IS_SHUFFLE || PlayerConstants.IS_REPEAT);
        assertTrue(player.imgShuffle.getAlpha() < 1f && player.imgRepeat.getAlpha() < 1f);
    }

    /** A tap, then the main looper idles, as ButterKnife lets one click through per frame. */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idle(long ms) {
        long until = System.currentTimeMillis() + ms;
        AppHost.waitFor(() -> System.currentTimeMillis() > until);
    }

    private void waitPlaying(int index) {
        String title = PlayerConstants.SONGS_LIST.get(index).getTitle();
        AppHost.waitFor(() -> title.equals(player.tvTitle.getText().toString()) && player.btnPause.isShown());
    }
}
