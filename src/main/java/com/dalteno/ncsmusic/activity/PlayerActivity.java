/*
 * Shows the track at SONGS_LIST[ITEM_SELECTED] with its artwork, its loading state, its play or
 * pause button, and the shuffle and repeat flags. While resumed it listens for two actions:
 * NOTIFY_LOADING, which redraws everything, and NOTIFY_UPDATE_DURATION, which moves the times and
 * the seek bar. It broadcasts "start_update_progress" with true on resume and false on pause.
 * Releasing the seek bar sends a NOTIFY_SEEKBAR broadcast, the buttons go to Controls, and shuffle
 * and repeat flip PlayerConstants flags directly.
 */
package com.dalteno.ncsmusic.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalteno.ncsmusic.GlideApp;
import com.dalteno.ncsmusic.R;
import com.dalteno.ncsmusic.controls.Controls;
import com.dalteno.ncsmusic.model.Track;
import com.dalteno.ncsmusic.service.SongService;
import com.dalteno.ncsmusic.util.PlayerConstants;
import com.dalteno.ncsmusic.util.UtilFunctions;

/**
 * The player screen: shows SONGS_LIST[ITEM_SELECTED] and the progress SongService reports, and
 * sends the user's controls to the service.
 */
public class PlayerActivity extends AppCompatActivity {
    @BindView(R.id.btn_player_previous)
    Button btnPrevious;
    @BindView(R.id.btn_player_next)
    Button btnNext;
    @BindView(R.id.btn_player_play)
    Button btnPlay;
    @BindView(R.id.btn_player_pause)
    Button btnPause;
    @BindView(R.id.img_loading)
    ImageView imgLoading;
    @BindView(R.id.btn_shuffle)
    ImageView imgShuffle;
    @BindView(R.id.btn_repeat)
    ImageView imgRepeat;
    @BindView(R.id.progressBar)
    SeekBar seekBar;
    @BindView(R.id.image_disc)
    ImageView imgDisc;
    @BindView(R.id.background)
    ImageView background;
    @BindView(R.id.loading_bar)
    ProgressBar loadingBar;
    @BindView(R.id.tv_start_time)
    TextView tvStartTime;
    @BindView(R.id.tv_end_time)
    TextView tvDuration;
    @BindView(R.id.tv_song_name)
    TextView tvTitle;
    @BindView(R.id.tv_artist_name)
    TextView tvArtist;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Duration updates touch only the times and the bar; the only other registered action,
            // NOTIFY_LOADING, redraws the whole screen.
            if (SongService.NOTIFY_UPDATE_DURATION.equals(intent.getAction())) {
                long duration = intent.getLongExtra("duration", 0);
                long current = intent.getLongExtra("current", 0);
                tvStartTime.setText(UtilFunctions.formatDuration(current));
                tvDuration.setText(UtilFunctions.formatDuration(duration));
                // The bar runs 0 to 100, so progress is current as a percentage of duration:
                // current 30000 with duration 120000 gives 3000000 / 120000 = 25. Multiplying
                // before dividing keeps integer precision, and a duration of 0 skips the update so
                // there is no division by zero.
                if (duration > 0)
                    seekBar.setProgress((int) (current * 100 / duration));
                // The buffer extra is set as is, so it must already be on the bar's 0 to 100
                // scale; it defaults to 0 when missing.
                seekBar.setSecondaryProgress(intent.getIntExtra("buffer", 0));
            } else {
                updateUI();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        ButterKnife.bind(this);
        // Sets the 0 to 100 scale that the duration updates and the seek broadcast both use.
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Sends only once the drag ends, so a drag makes one seek rather than one per step.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // SongService reads "position" as a percentage of the track.
                Intent intent = new Intent(SongService.NOTIFY_SEEKBAR);
                intent.putExtra("position", seekBar.getProgress());
                LocalBroadcastManager.getInstance(PlayerActivity.this).sendBroadcast(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(SongService.NOTIFY_LOADING);
        filter.addAction(SongService.NOTIFY_UPDATE_DURATION);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        updateUI();
        // Asks for progress updates only while the screen is visible; onPause sends false before
        // unregistering.
        sendUpdateProgress(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sendUpdateProgress(false);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /**
     * The action and its boolean extra share one name, and a listener must read the extra to tell
     * start from stop.
     */
    private void sendUpdateProgress(boolean start) {
        Intent intent = new Intent("start_update_progress");
        intent.putExtra("start_update_progress", start);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Shows SONGS_LIST[ITEM_SELECTED], the loading views until it is loaded and then play or pause
     * by IS_PLAY, and whether shuffle and repeat are on.
     */
    private void updateUI() {
        // Expects ITEM_SELECTED to be an index into SONGS_LIST; List.get throws for any other
        // value.
        Track track = PlayerConstants.SONGS_LIST.get(PlayerConstants.ITEM_SELECTED);
        tvTitle.setText(track.getTitle());
        tvArtist.setText(track.getUser().getUsername());
        // The same artwork URL is loaded twice, into the disc and the background, each showing the
        // default art while loading and on failure.
        GlideApp.with(this).load(track.getArtworkURL()).placeholder(R.drawable.bg_default_album_art).error(R.drawable.bg_default_album_art).into(imgDisc);
        GlideApp.with(this).load(track.getArtworkURL()).placeholder(R.drawable.bg_default_album_art).error(R.drawable.bg_default_album_art).into(background);
        // While loading, the bar and image show and both buttons are hidden; once loaded, Play
        // shows when paused and Pause shows when playing.
        int loading = PlayerConstants.IS_LOADED ? View.GONE : View.VISIBLE;
        loadingBar.setVisibility(loading);
        imgLoading.setVisibility(loading);
        btnPlay.setVisibility(PlayerConstants.IS_LOADED && !PlayerConstants.IS_PLAY ? View.VISIBLE : View.GONE);
        btnPause.setVisibility(PlayerConstants.IS_LOADED && PlayerConstants.IS_PLAY ? View.VISIBLE : View.GONE);
        showModes();
    }

    private void showModes() {
        // Modes that are off are drawn at 30% opacity rather than hidden.
        imgShuffle.setAlpha(PlayerConstants.IS_SHUFFLE ? 1f : 0.3f);
        imgRepeat.setAlpha(PlayerConstants.IS_REPEAT ? 1f : 0.3f);
    }

    @OnClick(R.id.btn_player_previous)
    public void previous() {
        Controls.previousControl(this);
    }

    @OnClick(R.id.btn_player_next)
    public void next() {
        Controls.nextControl(this);
    }

    @OnClick(R.id.btn_player_play)
    public void play() {
        Controls.playControl(this, true);
    }

    @OnClick(R.id.btn_player_pause)
    public void pause() {
        Controls.pauseControl(this);
    }

    @OnClick(R.id.btn_shuffle)
    public void shuffle() {
        // Flips the shared static flag and redraws only the alpha; repeat follows the same
        // pattern.
        PlayerConstants.IS_SHUFFLE = !PlayerConstants.IS_SHUFFLE;
        showModes();
    }

    @OnClick(R.id.btn_repeat)
    public void repeat() {
        PlayerConstants.IS_REPEAT = !PlayerConstants.IS_REPEAT;
        showModes();
    }
}
