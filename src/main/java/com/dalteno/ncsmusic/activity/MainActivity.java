/*
 * Builds the main screen from three parts: a pager with the home list and the stored playlists
 * under tabs, a toolbar search whose results are pushed onto the fragment back stack over the
 * tabs, and a bar for the current track. The bar reads the shared PlayerConstants state. It is
 * refreshed on each resume and on each local broadcast the receiver gets while the activity is
 * resumed. Taps on the bar's buttons and picks in the home list go through Controls, and a tap on
 * the bar or a pick opens PlayerActivity.
 */
package com.dalteno.ncsmusic.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalteno.ncsmusic.GlideApp;
import com.dalteno.ncsmusic.R;
import com.dalteno.ncsmusic.controls.Controls;
import com.dalteno.ncsmusic.fragment.ListHomeFragment;
import com.dalteno.ncsmusic.fragment.PlaylistFragment;
import com.dalteno.ncsmusic.fragment.SearchFragment;
import com.dalteno.ncsmusic.model.Track;
import com.dalteno.ncsmusic.service.SongService;
import com.dalteno.ncsmusic.uicomponent.CircleImageView;
import com.dalteno.ncsmusic.util.PlayerConstants;
import com.dalteno.ncsmusic.util.UtilFunctions;

/**
 * Hosts the home list and My playlists as two tabs, a search that shows its results over the tabs,
 * and a mini player bar for the track that SongService plays.
 */
public class MainActivity extends AppCompatActivity implements ListHomeFragment.OnFragmentInteractionListener,
        PlaylistFragment.OnPlaylistFragment, View.OnClickListener {
    /**
     * Playlist permalink handed to ListHomeFragment.newInstance for the home tab.
     */
    public static final String HOME_PLAYLIST_URL = "https://soundcloud.com/ncs-music/sets/home";

    @BindView(R.id.tv_song_name)
    TextView txtSongName;
    @BindView(R.id.txt_artist)
    TextView txtArtist;
    @BindView(R.id.btn_player_pause)
    Button btnPause;
    @BindView(R.id.btn_player_play)
    Button btnPlay;
    @BindView(R.id.btn_player_next)
    Button btnNext;
    @BindView(R.id.btnPrevious)
    Button btnPrevious;
    @BindView(R.id.linearLayoutPlayingSong)
    LinearLayout layoutPlaying;
    @BindView(R.id.imageViewAlbumArt)
    CircleImageView imageViewAlbumArt;
    @BindView(R.id.viewLine)
    View viewLine;
    @BindView(R.id.img_loading)
    ImageView imgLoading;

    /**
     * Registered only from onResume to onPause, for NOTIFY_LOADING and "Stop player". So any
     * action that is not "Stop player" is a loading update and re-reads the whole bar from
     * PlayerConstants.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("Stop player".equals(intent.getAction())) {
                showPlayingSong(false);
            } else {
                updatePlayingSong();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ViewPager viewPager = findViewById(R.id.viewpager);
        // The pager asks getItem only for a page it has no fragment for yet. Position 0 is the
        // home list and any other position, here only 1 given getCount, is the playlists page; the
        // tab titles follow the same split.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0)
                    return ListHomeFragment.newInstance(0, HOME_PLAYLIST_URL);
                return new PlaylistFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.tab_home : R.string.tab_playlists);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
        // Search results replace the tabs on screen until Back pops them.
        final View layoutTabs = findViewById(R.id.layout_tabs);
        // Each search submit adds one back stack entry, so the tabs stay hidden while any search
        // result is stacked. After Back pops the last one, the count is 0 and the tabs come back.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                boolean searching = getSupportFragmentManager().getBackStackEntryCount() > 0;
                layoutTabs.setVisibility(searching ? View.GONE : View.VISIBLE);
            }
        });

        // One onClick serves the bar and its four buttons by view id.
        layoutPlaying.setOnClickListener(this);
        btnPlay.setOnClickListener(this);
        btnPause.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnPrevious.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchView.clearFocus();
                // Replacing inside search_container and adding to the back stack lets Back return
                // to the previous result or, from the first one, to the tabs. Returning true tells
                // SearchView the submit is handled, while the text-change callback returns false
                // to keep its default behaviour.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.search_container, SearchFragment.newInstance(0, query))
                        .addToBackStack(null)
                        .commit();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(SongService.NOTIFY_LOADING);
        filter.addAction("Stop player");
        // Broadcasts sent while paused are missed, so the bar is re-read right after registering
        // rather than waiting for the next broadcast.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        updatePlayingSong();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is registered only while the
        // activity is resumed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /**
     * Shows the bar with SONGS_LIST[ITEM_SELECTED] while SongService runs: the loading image until
     * the track is loaded, then play or pause by IS_PLAY.
     */
    private void updatePlayingSong() {
        // Hides the bar when SongService is not running or the index is past the end of the list.
        // For an empty list with ITEM_SELECTED 0, the check 0 >= 0 hides the bar, so the get below
        // does not throw.
        if (!UtilFunctions.isServiceRunning(SongService.class.getName(), this)
                || PlayerConstants.ITEM_SELECTED >= PlayerConstants.SONGS_LIST.size()) {
            showPlayingSong(false);
            return;
        }
        showPlayingSong(true);
        Track track = PlayerConstants.SONGS_LIST.get(PlayerConstants.ITEM_SELECTED);
        txtSongName.setText(track.getTitle());
        txtArtist.setText(track.getUser().getUsername());
        GlideApp.with(this).load(track.getArtworkURL()).placeholder(R.drawable.bg_default_album_art).error(R.drawable.bg_default_album_art).into(imageViewAlbumArt);
        // Three states: not loaded shows the loading image with both buttons hidden, loaded and
        // playing shows Pause, and loaded and paused shows Play. Exactly one of the three views is
        // visible.
        imgLoading.setVisibility(PlayerConstants.IS_LOADED ? View.GONE : View.VISIBLE);
        btnPlay.setVisibility(PlayerConstants.IS_LOADED && !PlayerConstants.IS_PLAY ? View.VISIBLE : View.GONE);
        btnPause.setVisibility(PlayerConstants.IS_LOADED && PlayerConstants.IS_PLAY ? View.VISIBLE : View.GONE);
    }

    private void showPlayingSong(boolean show) {
        layoutPlaying.setVisibility(show ? View.VISIBLE : View.GONE);
        viewLine.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_player_play:
                Controls.playControl(this, true);
                break;
            case R.id.btn_player_pause:
                Controls.pauseControl(this);
                break;
            case R.id.btn_player_next:
                Controls.nextControl(this);
                break;
            case R.id.btnPrevious:
                Controls.previousControl(this);
                break;
            case R.id.linearLayoutPlayingSong:
                startActivity(new Intent(this, PlayerActivity.class));
                break;
        }
    }

    @Override
    public void onFragmentInteraction(Track track) {
        // A pick from the home list calls playControl with false, where the bar's Play button
        // passes true, then opens the player screen.
        Controls.playControl(this, false);
        startActivity(new Intent(this, PlayerActivity.class));
    }

    @Override
    public void OnPlaylistFragment(Uri uri) {
    }
}
