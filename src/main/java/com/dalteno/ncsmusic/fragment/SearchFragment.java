/*
 * Shows search results for the query string passed in as an argument. A TracksPresenter fetches
 * them and calls back into showTracks or showErrorMessage. The results are shuffled, each stream
 * URL gets a client id, and the TrackAdapter receives them ten at a time as the endless-scroll
 * listener asks for pages. Tapping a row copies the whole list into the shared PlayerConstants
 * queue and hands that track to the host activity. The row menu can also append a track to that
 * queue or store it in a new or existing Realm playlist.
 */
package com.dalteno.ncsmusic.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dalteno.ncsmusic.R;
import com.dalteno.ncsmusic.adapter.EndlessRecyclerOnScrollListener;
import com.dalteno.ncsmusic.adapter.OnMenuItemClick;
import com.dalteno.ncsmusic.adapter.OnTrackClickListener;
import com.dalteno.ncsmusic.adapter.TrackAdapter;
import com.dalteno.ncsmusic.model.MyPlaylist;
import com.dalteno.ncsmusic.model.Track;
import com.dalteno.ncsmusic.model.TracksContract;
import com.dalteno.ncsmusic.model.TracksPresenter;
import com.dalteno.ncsmusic.realm.RealmController;
import com.dalteno.ncsmusic.soundcloud.SoundCloud;
import com.dalteno.ncsmusic.uicomponent.DividerItemDecoration;
import com.dalteno.ncsmusic.util.LogHelper;
import com.dalteno.ncsmusic.util.PlayerConstants;
import com.dalteno.ncsmusic.util.UtilFunctions;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SearchFragment extends Fragment implements TracksContract.View, OnTrackClickListener, OnMenuItemClick {

    private static final String TAG = "ListHomeFragment";
    /**
     * Bundle key under which newInstance stores the search string that onCreate copies into mURL
     * for every presenter search.
     */
    private static final String ARG_URL = "token";
    private static final String ARG_ID = "source";
    /**
     * Full shuffled result set; the adapter only receives pages of it, and adapter positions index
     * straight into it.
     */
    private List<Track> listTrack = new ArrayList<>();
    /**
     * Number of ten-track pages in listTrack, rounded up; it is set by showTracks and bounds
     * updateListTrack.
     */
    private int mTotalPage;
    private TracksPresenter tracksPresenter;
    private Context mContext;
    private String mURL;
    private Realm realm;
    @BindView(R.id.lvPosts)
    RecyclerView mRecyclerView;
    @BindView(R.id.loading_content)
    ProgressBar loadingContent;
    @BindView(R.id.layout_error)
    LinearLayout layoutError;
    @BindView(R.id.txt_error)
    TextView txtError;
    @BindView(R.id.btn_retry)
    Button btnRetry;
    TrackAdapter adapter;
    private ListHomeFragment.OnFragmentInteractionListener mListener;
    private Unbinder unbinder;

    public SearchFragment() {
    }

    /**
     * idSource is stored under ARG_ID and token under ARG_URL; onCreate reads back only the token.
     */
    public static SearchFragment newInstance(int idSource, String token) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ID, idSource);
        args.putString(ARG_URL, token);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Realm instance used by addTrack2Playlist for its write transactions.
        realm = RealmController.with(getActivity()).getRealm();
        LogHelper.makeLogTag(ListHomeFragment.class);
        if (getArguments() != null) {
            mURL = getArguments().getString(ARG_URL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list_track, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        // A new presenter is built each time the view is inflated, with this fragment as its view
        // callback.
        tracksPresenter = new TracksPresenter(mContext, this, SoundCloud.provideSoundCloudService());

        configLayout();
        return rootView;
    }

    private void configLayout() {
        layoutError.setVisibility(View.GONE);
        adapter = new TrackAdapter(mContext, TrackAdapter.NORMAL);
        adapter.setOnItemClickListener(this);
        adapter.setMenuItemClick(this);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(adapter);
        // Subtracts one before calling updateListTrack, whose page 0 is already filled by
        // showTracks, so a page number of 2 loads listTrack indices 10 to 19.
        mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(manager) {
            @Override
            public void onLoadMore(int current_page) {
                Log.d("AAA", String.format("Page %d / %d: ", current_page, mTotalPage));
                updateListTrack(current_page - 1);
            }
        });
        mRecyclerView.addItemDecoration(new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL));
        // The spinner stays up until the presenter answers through showTracks or showErrorMessage.
        showLoading(true);
    }

    private void showLoading(boolean isLoading) {
        if (isLoading) {
            mRecyclerView.setVisibility(View.GONE);
            loadingContent.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            loadingContent.setVisibility(View.GONE);
        }
    }

    /**
     * The null checks cover calls that arrive after onDestroyView, once unbind has cleared the
     * bound views. With tracks already listed, an error becomes a toast and the list stays; with
     * none, the error panel replaces the list.
     */
    private void showError(boolean isError, String msg) {
        if (loadingContent != null)
            loadingContent.setVisibility(View.GONE);
        if (layoutError == null) return;
        // A message containing the ten-second timeout text is replaced with a short readable one
        // before it is shown.
        if (msg.contains("after 10000ms")) {
            msg = "Internet slow";
        }
        if (isError) {
            if (listTrack.size() > 0) {
                showToast(msg);
            } else {
                layoutError.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
                txtError.setText(msg);
            }
        } else {
            // Called with isError false from showTracks once listTrack is filled, so the list is
            // shown and the empty message stays hidden.
            if (listTrack.size() > 0) {
                layoutError.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            } else {
                layoutError.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
                txtError.setText(msg);
            }
        }
    }

    private void showToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showTracks(List<Track> tracks) {
        // A null or empty result shows "No track found." and leaves listTrack and the adapter as
        // they were.
        if (tracks == null || tracks.size() == 0) {
            showError(true, "No track found.");
            return;
        }

        // Results replace listTrack. randomList also empties the tracks argument.
        listTrack.clear();
        listTrack.addAll(randomList(tracks));
        // Every result gets its client id once, as a tapped row queues the whole list.
        for (Track track : listTrack)
            track.setStreamURL(track.getStreamURL() + "?client_id=" + PlayerConstants.getClientID());
        // For example, 23 tracks give 3 pages: two of ten and one of three.
        mTotalPage = getTotalPage(listTrack);

        // Only page 0 is added here; later pages come from the scroll listener.
        updateListTrack(0);
        showError(false, "");
    }

    @Override
    public void showErrorMessage(String message) {
        showError(true, message);
    }

    @Override
    public void refresh() {
        // Reruns the same query, using the search string from the arguments.
        tracksPresenter.search(mURL, PlayerConstants.getClientID());
    }

    @Override
    public void onResume() {
        super.onResume();
        // A resume searches only while the list has no rows, so rows are not added twice.
        if (adapter.getItemCount() == 0)
            tracksPresenter.search(mURL, PlayerConstants.getClientID());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views and removes the retry click listener, as
        // SearchFragment_ViewBinding.unbind does.
        unbinder.unbind();
    }

    @OnClick(R.id.btn_retry)
    public void retry() {
        // Brings the spinner back first, so the error panel is hidden while the new search runs.
        showLoading(true);
        tracksPresenter.search(mURL, PlayerConstants.getClientID());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("MainActivity", "onAttach");
        // A host that does not implement the listener makes attach fail with a RuntimeException.
        if (context instanceof ListHomeFragment.OnFragmentInteractionListener) {
            Log.d("MainActivity", "OnFragmentInteractionListener");
            mListener = (ListHomeFragment.OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * The view argument is not read, so onMenuItemClick passes null. When offline, nothing changes
     * except a toast. Otherwise the shared queue is replaced by the whole listTrack, the tapped
     * index becomes the selected item and IS_PLAY is cleared before the host gets the track.
     */
    @Override
    public void onItemClick(View view, int position) {
        Log.d("TAG", "TAG Tapped INOUT(IN)");
        if (!UtilFunctions.isOnline(mContext)) {
            Toast.makeText(mContext, R.string.msg_no_network_connection, Toast.LENGTH_LONG)
                    .show();
            return;
        }

        PlayerConstants.SONGS_LIST.clear();
        PlayerConstants.SONGS_LIST.addAll(listTrack);
        PlayerConstants.ITEM_SELECTED = position;
        PlayerConstants.IS_PLAY = false;
        if (mListener != null) {
            // A position no longer in listTrack is caught here and shown as a toast rather than
            // crashing.
            try {
                mListener.onFragmentInteraction(listTrack.get(position));
            } catch (IndexOutOfBoundsException e) {
                Toast.makeText(mContext, "Error, plz restart app", Toast.LENGTH_SHORT).show();
                Log.e(TAG, "onItemClick: ", e);
            }
        }
        Log.d("TAG", "TAG Tapped INOUT(OUT)");
    }

    @Override
    public void onMenuItemClick(MenuItem item, int position) {
        switch (item.getItemId()) {
            case R.id.action_play:
                onItemClick(null, position);
                break;
            case R.id.action_add_playing:
                // Appends this one track to the end of the current queue without replacing it or
                // changing the selection.
                PlayerConstants.SONGS_LIST.add(listTrack.get(position));
                LogHelper.v(TAG, "Add to queue success");
                Log.v(TAG, "Add to queue success");
                break;
            case R.id.action_add_playlist:
                LogHelper.v(TAG, "Add to playlist");
                Log.v(TAG, "Add to playlist");
                showDialogAddPlaylist(position);
                break;
        }
    }

    /**
     * Lists the stored playlists plus one final create entry, so the array has one slot more than
     * there are playlists. With 3 playlists, which 0 to 2 picks that playlist and which 3 opens
     * the create dialog.
     */
    private void showDialogAddPlaylist(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.dialog_playlist_title_add));

        final RealmResults<MyPlaylist> playlistRealm = RealmController.with(SearchFragment.this).getPlaylists();
        final CharSequence[] playlistTitle = new CharSequence[playlistRealm.size() + 1];

        int i = 0;
        for (MyPlaylist myPlaylist : playlistRealm) {
            playlistTitle[i] = myPlaylist.getName();
            i++;
        }

        // last entry creates a new playlist
        playlistTitle[i] = mContext.getString(R.string.dialog_playlist_title_create);
        builder.setItems(playlistTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Indices below the last map one-to-one onto playlistRealm, since the titles were
                // filled in the same iteration order.
                if (which == playlistTitle.length - 1) {
                    createNewPlaylist(position);
                    Log.v(TAG, "Create new playlist");
                } else {
                    addTrack2Playlist(position, playlistRealm.get(which));
                }
            }
        });

        builder.setNegativeButton(mContext.getString(R.string.dialog_button_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.v(TAG, "Click ok: " + which);
                    }
                });
        builder.create().show();

    }

    /**
     * All steps run inside one write transaction on realm, which must begin before copyToRealm and
     * be committed to store the change. This path serves both an existing playlist and a newly
     * built one.
     */
    private void addTrack2Playlist(int position, MyPlaylist playlist) {
        realm.beginTransaction();
        Track track = listTrack.get(position);
        MyPlaylist p = realm.copyToRealm(playlist);
        p.getTracks().add(track);
        Log.v(TAG, String.format("Add %s to %s", track.getTitle(), p.getName()));
        realm.copyToRealmOrUpdate(p);
        realm.commitTransaction();
    }

    private void createNewPlaylist(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.dialog_playlist_title_create));
        LayoutInflater inflater = LayoutInflater.from(mContext);
        final View view = inflater.inflate(R.layout.dialog_create_playlist, null);

        builder.setView(view);

        builder.setPositiveButton(mContext.getString(R.string.dialog_button_create),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The name is read when Create is pressed; an empty field gives a playlist
                        // with an empty name.
                        String name = ((EditText) view.findViewById(R.id.edtPlaylistName)).getText().toString();
                        MyPlaylist myPlaylist = new MyPlaylist();
                        myPlaylist.setName(name);
                        addTrack2Playlist(position, myPlaylist);
                    }
                });

        builder.setNegativeButton(mContext.getString(R.string.dialog_button_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Rounds size over ten upward: 20 tracks give 2, 21 give 3 and an empty list gives 0.
     */
    private int getTotalPage(List<Track> listTracks) {
        return (listTracks.size() % 10 == 0) ? listTracks.size() / 10 : listTracks.size() / 10 + 1;
    }

    /**
     * Pages before the last add exactly ten tracks, and the last adds whatever remains. A page
     * index at or past mTotalPage adds nothing, so scrolling beyond the end is harmless. With 23
     * tracks, page 2 adds indices 20 to 22.
     */
    private void updateListTrack(int current_page) {
        if (current_page < mTotalPage - 1) {
            for (int i = 0; i < 10; i++) {
                Track track = listTrack.get(current_page * 10 + i);
                Log.d(TAG, track.toString());
                adapter.addItem(track);
            }

        } else if (current_page == mTotalPage - 1) {
            // last page holds whatever remains, up to a full page
            for (int i = 0; i < listTrack.size() - current_page * 10; i++) {
                Track track = listTrack.get(current_page * 10 + i);
                adapter.addItem(track);
            }
        }
    }

    /**
     * @param list list of track
     * @return list of track has been randomized
     */
    private List<Track> randomList(List<Track> list) {
        // Each pass moves a random element from the shrinking input to listNew. The loop count is
        // taken from the starting size, because list.size() falls by one on each pass.
        List<Track> listNew = new ArrayList<>();
        Random random = new Random();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            int r = random.nextInt(list.size());
            listNew.add(list.get(r));
            list.remove(r);
        }
        return listNew;
    }

    /**
     * When offline, removes the adapter's load-more row, shows a toast and returns false; when
     * online, it returns true.
     */
    private boolean checkNetwork() {
        if (!UtilFunctions.isOnline(mContext)) {
            adapter.removeLoadMore();
            showToast(mContext.getString(R.string.msg_no_network_connection));
            return false;
        }
        return true;
    }
}
