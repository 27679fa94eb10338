/*
 * Shows one stored playlist: a collapsing header with cover art and a summary of track count and
 * total length, above a list of its tracks. onCreate binds views, sets up the toolbar and list,
 * then loads the playlist from Realm by the name passed in the intent, and fills the adapter from
 * the playlist's tracks. A tap on the floating button, on a row, or on a row menu's play item
 * copies the playlist into the shared PlayerConstants queue, sets the start index and opens
 * PlayerActivity. The row menu can also queue a single track, or remove one from the playlist
 * inside a Realm write transaction.
 */
package com.dalteno.ncsmusic.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalteno.ncsmusic.GlideApp;
import com.dalteno.ncsmusic.R;
import com.dalteno.ncsmusic.adapter.OnMenuItemClick;
import com.dalteno.ncsmusic.adapter.OnTrackClickListener;
import com.dalteno.ncsmusic.adapter.TrackAdapter;
import com.dalteno.ncsmusic.controls.Controls;
import com.dalteno.ncsmusic.model.MyPlaylist;
import com.dalteno.ncsmusic.model.Track;
import com.dalteno.ncsmusic.realm.RealmController;
import com.dalteno.ncsmusic.service.SongService;
import com.dalteno.ncsmusic.util.PlayerConstants;
import com.dalteno.ncsmusic.util.UtilFunctions;

import io.realm.Realm;
import io.realm.RealmList;

public class PlaylistDetailActivity extends AppCompatActivity implements OnTrackClickListener, OnMenuItemClick {
    @BindView(R.id.playlist_cover)
    ImageView imgCover;
    @BindView(R.id.playlist_list_song)
    RecyclerView recyclerView;
    @BindView(R.id.fab)
    FloatingActionButton fabPlay;
    @BindView(R.id.tv_title_frst)
    TextView tvFirstTitle;
    @BindView(R.id.tv_title_sec)
    TextView tvSecondTitle;
    @BindView(R.id.toolbar_layout)
    CollapsingToolbarLayout collapsingToolbarLayout;
    private MyPlaylist playlist;
    private Context mContext;
    private TrackAdapter trackAdapter;
    /**
     * This is the Realm the playlist is read from, so the copies and write transactions below act
     * on the same data.
     */
    private Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scrolling);
        // Binding must come before setupRecycler(), which uses the bound recyclerView.
        ButterKnife.bind(this);
        mContext = this;
        getWidgetForm();
        setupRecycler();
        realm = RealmController.with(this).getRealm();
        RealmController.with(this).refresh();

        // The "position" extra carries the playlist name, not an index. Without it, or for a name
        // that no stored playlist has, there is nothing to show and the screen closes.
        String name = getIntent().getStringExtra("position");
        if (null != name)
            playlist = RealmController.with(this).getPlaylist(name);
        if (playlist == null) {
            finish();
            return;
        }
        // The cover comes from the first track's artwork; with an empty playlist the cover view
        // stays as the layout set it.
        if (playlist != null && playlist.getTracks().size() > 0) {
            String artworkURL = playlist.getTracks().first().getArtworkURL();
            if (artworkURL != null) {
                // Every "https" in the URL is replaced with "http" before loading. The default
                // album art shows while the image loads and also if the load fails.
                GlideApp.with(mContext).load(artworkURL.replace("https", "http")).placeholder(R.drawable.bg_default_album_art).error(R.drawable.bg_default_album_art).into(imgCover);
            } else {
                // If the first track has no artwork, the launcher icon is shown instead of the
                // album placeholder.
                GlideApp.with(this).load(R.mipmap.ic_launcher).into(imgCover);
            }

        }
        collapsingToolbarLayout.setTitle(name);
        collapsingToolbarLayout.setContentScrimColor(ContextCompat.getColor(this, R.color.colorPrimary));

        tvSecondTitle.setText(getDescriptionPlaylist());
        // playlist is non-null at this point because of the early return above.
        setAdapter(playlist.getTracks());
    }

    /**
     * Adds up every track's duration, then formats the track count with
     * format_playlist_description and appends " | " and the formatted total. For example, three
     * tracks of 100, 200 and 300 give a count of 3 and a total of 600 passed to formatDuration. An
     * empty playlist gives a count of 0 and formatDuration(0).
     */
    private String getDescriptionPlaylist() {
        StringBuilder builder = new StringBuilder();
        long duration = 0;
        for (Track track : playlist.getTracks()) {
            duration += track.getDuration();
        }
        String tracks = String.format(getString(R.string.format_playlist_description), playlist.getTracks().size()) + " | " + UtilFunctions.formatDuration(duration);
        return builder.append(tracks).toString();
    }

    private void getWidgetForm() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @OnClick(R.id.fab)
    public void fabClick(View view) {
        Toast.makeText(this, "Play all", Toast.LENGTH_SHORT).show();
        // Starts the whole playlist at index 0.
        onClickTopItem(0);
    }

    /**
     * Only appends to the adapter and never clears it.
     */
    public void setAdapter(RealmList<Track> dataSet) {
        for (Track track : dataSet) {
            trackAdapter.addItem(track);
        }
    }

    private void setupRecycler() {
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        // PLAYLIST mode plus both listeners route row taps to onItemClick and row menu picks to
        // onMenuItemClick on this activity.
        trackAdapter = new TrackAdapter(this, TrackAdapter.PLAYLIST);
        trackAdapter.setMenuItemClick(this);
        trackAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(trackAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_scrolling, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action; the home item closes the screen.
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMenuItemClick(MenuItem item, int position) {
        switch (item.getItemId()) {
            case R.id.action_play:
                Toast.makeText(mContext, "Play all", Toast.LENGTH_SHORT).show();
                onClickTopItem(position);
                break;
            case R.id.action_add_playing:
                Toast.makeText(this, R.string.popup_add_queue, Toast.LENGTH_SHORT).show();
                // Appends to the current queue without changing the selected index. The track is
                // added as the Realm list returns it, whereas the play paths add detached copies.
                PlayerConstants.SONGS_LIST.add(playlist.getTracks().get(position));
                break;
            case R.id.action_remove_playlist:
                askRemovePlaylist(position);
                break;

        }
    }

    /**
     * Unlike onClickTopItem, this resets IS_PLAY and starts SongService directly without opening
     * the player screen.
     */
    private void playAll(int position) {
        PlayerConstants.SONGS_LIST.clear();
        PlayerConstants.SONGS_LIST.addAll(realm.copyFromRealm(playlist.getTracks()));
        PlayerConstants.IS_PLAY = false;
        PlayerConstants.ITEM_SELECTED = position;
        Intent intent = new Intent(this, SongService.class);
        startService(intent);

    }

    private void askRemovePlaylist(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.dialog_msg_remove);
        builder.setPositiveButton(mContext.getString(R.string.dialog_button_create), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Removing from a managed Realm list needs an open write transaction, and the
                // change is stored on commit.
                realm.beginTransaction();
                playlist.getTracks().remove(position);
                realm.commitTransaction();
                // A fresh adapter is built because setAdapter() only appends. Refilling the old
                // adapter would add the shortened list after the rows already shown.
                setupRecycler();
                setAdapter(playlist.getTracks());
                // The summary is recomputed so the count and total length match the shortened
                // list.
                tvSecondTitle.setText(getDescriptionPlaylist());
            }
        });
        builder.setNegativeButton(mContext.getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Playing a row needs a connection. When offline, a toast shows and the queue is left as
        // it was.
        if (!UtilFunctions.isOnline(mContext)) {
            Toast.makeText(mContext, R.string.msg_no_network_connection, Toast.LENGTH_LONG).show();
            return;
        }
        onClickTopItem(position);
    }

    /**
     * Replaces the shared queue with detached copies of the playlist's tracks, so the player holds
     * plain objects that don't depend on this screen's Realm. It then sets the start index, calls
     * Controls.playControl and opens the player.
     */
    private void onClickTopItem(int position) {
        PlayerConstants.SONGS_LIST.clear();
        PlayerConstants.SONGS_LIST.addAll(realm.copyFromRealm(playlist.getTracks()));
        PlayerConstants.ITEM_SELECTED = position;
        Controls.playControl(mContext, false);
        startActivity(new Intent(mContext, PlayerActivity.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
