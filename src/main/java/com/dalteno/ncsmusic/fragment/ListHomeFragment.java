/*
 * Shows one SoundCloud playlist as a shuffled list of tracks, fed to the screen in pages of ten,
 * and hands tapped tracks to the player. On resume or retry, a TracksPresenter resolves the URL
 * taken from the arguments and calls back showTracks or showErrorMessage. showTracks shuffles the
 * tracks, stores them in listTrack and pushes the first page to the TrackAdapter. The endless
 * scroll listener then asks for further pages. Taps and row menus copy tracks into the shared
 * PlayerConstants queue or, through dialogs, into Realm playlists. The host activity must
 * implement OnFragmentInteractionListener, and bound views are usable only between onCreateView
 * and onDestroyView.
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
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

public class ListHomeFragment extends Fragment implements TracksContract.View, OnTrackClickListener, OnMenuItemClick {
    /**
     * Argument keys: the int source is stored under ARG_ID, and the string later read into mURL is
     * stored under ARG_URL.
     */
    private static final String ARG_ID = "source";
    private static final String ARG_URL = "token";
    private static final String TAG = ListHomeFragment.class.getSimpleName();
    @BindView(R.id.lvPosts) RecyclerView mRecyclerView;
    private OnFragmentInteractionListener mListener;
    private Unbinder unbinder;
    private TracksPresenter tracksPresenter;
    /**
     * Every fetched track in shuffled order; the adapter only holds the pages added so far, and
     * row positions are used as indexes into this list.
     */
    private List<Track> listTrack = new ArrayList<>();
    /**
     * Number of ten-track pages in listTrack, set by showTracks; it stays 0 until the first result
     * arrives, so no page is added before then.
     */
    private int mTotalPage;
    private String mURL;
    private Context mContext;
    @BindView(R.id.loading_content) ProgressBar loadingContent;
    @BindView(R.id.layout_error) LinearLayout layoutError;
    @BindView(R.id.txt_error) TextView txtError;
    @BindView(R.id.btn_retry) Button btnRetry;
    private Realm realm;
    /**
     * Created anew in configLayout for each view; onResume checks its row count to decide whether
     * to fetch.
     */
    TrackAdapter adapter;

    /**
     * Arguments go into the bundle so they are kept if the system re-creates the fragment; only
     * the token is read back, in onCreate.
     */
    public static ListHomeFragment newInstance(int source, String token) {
        ListHomeFragment fragment = new ListHomeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ID, source);
        args.putString(ARG_URL, token);
        fragment.setArguments(args);
        return fragment;
    }
    public ListHomeFragment() {
    }

    /**
     * Takes the context and the Realm before any view exists, since the dialogs and the playlist
     * writes use both.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        realm = RealmController.with(getActivity()).getRealm();
        LogHelper.makeLogTag(ListHomeFragment.class);
        if (getArguments() != null) {
            mURL = getArguments().getString(ARG_URL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_track, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The presenter is rebuilt with each view and reports back to this fragment through
        // TracksContract.View.
        tracksPresenter = new TracksPresenter(mContext, this, SoundCloud.provideSoundCloudService());
        configLayout();
        return view;
    }

    /**
     * Builds a fresh adapter and scroll listener for the new view and starts in the loading state,
     * which showTracks or showError later ends.
     */
    private void configLayout() {
        layoutError.setVisibility(GONE);
        adapter = new TrackAdapter(mContext, TrackAdapter.NORMAL);
        adapter.setOnItemClickListener(this);
        adapter.setMenuItemClick(this);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override public void onLoadMore(final int current_page) {
                Log.d("AAA", String.format("Page %d / %d: ", current_page, mTotalPage));
                // The listener's page number is shifted down by one to match the zero-based pages
                // of updateListTrack; pages past the last one add nothing.
                updateListTrack(current_page - 1);
            }
        });

        mRecyclerView.addItemDecoration(new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL));
        showLoading(true);
    }

    /**
     * Swaps the list and the spinner; configLayout and retry turn loading on, and the list becomes
     * visible again through showError(false, ...).
     */
    private void showLoading(boolean show) {
        if (show) {
            mRecyclerView.setVisibility(GONE);
            loadingContent.setVisibility(VISIBLE);
        } else {
            mRecyclerView.setVisibility(VISIBLE);
            loadingContent.setVisibility(GONE);
        }
    }

    /**
     * Hides the spinner, then picks between a toast and the full error panel. When tracks are
     * already fetched, an error only toasts so the list stays usable. When none are fetched, the
     * panel shows msg in place of the list.
     */
    private void showError(boolean show, String msg) {
        if (loadingContent != null) {
            loadingContent.setVisibility(GONE);
        }
        // After onDestroyView the bound views are null, so a late presenter callback stops here.
        if (layoutError == null) {
            return;
        }
        // A message containing this text is replaced by a short slow-connection text before it is
        // shown.
        if (msg.contains("after 10000ms")) {
            msg = "Internet slow";
        }
        if (show) {
            if (listTrack.size() > 0) {
                showToast(msg);
            } else {
                layoutError.setVisibility(VISIBLE);
                mRecyclerView.setVisibility(GONE);
                txtError.setText(msg);
            }
        } else {
            // Clearing the error while no tracks are fetched still leaves the panel up, with msg
            // as its text.
            if (listTrack.size() > 0) {
                layoutError.setVisibility(GONE);
                mRecyclerView.setVisibility(VISIBLE);
            } else {
                layoutError.setVisibility(VISIBLE);
                mRecyclerView.setVisibility(GONE);
                txtError.setText(msg);
            }
        }
    }

    private void showToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * A null or empty result counts as an error. Otherwise the new tracks, shuffled, replace the
     * fetched list, the page count is recomputed over it, and page 0 is pushed to the adapter.
     */
    @Override public void showTracks(List<Track> tracks) {
        if (tracks == null || tracks.size() == 0) {
            showError(true, "Something is wrong. Try again");
            return;
        }
        listTrack.clear();
        // randomList removes each track from the passed list as it draws it, so afterwards only
        // listTrack holds the tracks.
        listTrack.addAll(randomList(tracks));
        // Every fetched track gets its client id once, as a tapped row queues the whole list.
        for (Track track : listTrack)
            track.setStreamURL(track.getStreamURL() + "?client_id=" + PlayerConstants.getClientID());
        // Example: 25 tracks give 3 pages, so the call below adds indexes 0 to 9.
        mTotalPage = getTotalPage(listTrack);
        updateListTrack(0);
        // With a non-empty list, false hides the error panel and shows the list.
        showError(false, "");
    }

    @Override public void showErrorMessage(String msg) {
        showError(true, msg);
    }

    /**
     * Fetches again without showing the spinner, unlike retry.
     */
    @Override public void refresh() {
        tracksPresenter.resolveFromPlaylist(mURL, PlayerConstants.getClientID());
    }

    /**
     * A resume fetches only while the list has no rows, so rows are not added twice.
     */
    @Override public void onResume() {
        super.onResume();
        if (adapter.getItemCount() == 0)
            tracksPresenter.resolveFromPlaylist(mURL, PlayerConstants.getClientID());
    }

    /**
     * Unbinding sets every bound view field to null, which is why showError and updateListTrack
     * check them before use.
     */
    @Override public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Bound to the retry button; shows the spinner again while the presenter refetches.
     */
    @OnClick(R.id.btn_retry) public void retry() {
        showLoading(true);
        tracksPresenter.resolveFromPlaylist(mURL, PlayerConstants.getClientID());
    }

    /**
     * Fails at once when the host cannot receive tapped tracks.
     */
    @Override public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("MainActivity", "onAttach");
        if (context instanceof OnFragmentInteractionListener) {
            Log.d("MainActivity", "OnFragmentInteractionListener");
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(
                context.toString() + " must implement OnFragmentInteractionListener"
            );
        }

    }

    /**
     * Clearing the host stops onItemClick from calling it after detach.
     */
    @Override public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Does nothing but toast when offline. Otherwise it replaces the shared queue with the whole
     * fetched list, not just the tapped track, and marks pos as selected. pos is used directly as
     * a listTrack index because rows are appended in listTrack order.
     */
    @Override public void onItemClick(View view, int pos) {
        Log.d("TAG", "TAG Tapped INOUT(IN)");
        if (!UtilFunctions.isOnline(mContext)) {
            Toast.makeText(mContext, R.string.msg_no_network_connection, Toast.LENGTH_LONG).show();
            return;
        }
        PlayerConstants.SONGS_LIST.clear();
        PlayerConstants.SONGS_LIST.addAll(listTrack);
        PlayerConstants.ITEM_SELECTED = pos;
        // The flag is cleared before the host is given the tapped track.
        PlayerConstants.IS_PLAY = false;

        if (mListener != null) {
            mListener.onFragmentInteraction(listTrack.get(pos));
        }
        Log.d("TAG", "TAG Tapped INOUT(OUT)");
    }

    /**
     * Routes the row's popup menu. Play acts like a tap, add-to-queue appends one track to the
     * shared queue without changing the selection, and add-to-playlist opens the playlist chooser.
     * Other ids are ignored.
     */
    @Override public void onMenuItemClick(MenuItem item, int position) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_play:
                // onItemClick never reads its view, so null is passed.
                onItemClick(null, position);
                break;
            case R.id.action_add_playing:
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
     * Lists every saved playlist by name, plus a final create entry. A chosen index maps straight
     * back into realmResults because the titles are filled in query order. Example: with 3
     * playlists the array has 4 entries; which 0 to 2 add the track to that playlist, and which 3
     * opens createNewPlaylist.
     */
    private void showDialogAddPlaylist(final int position) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.dialog_playlist_title_add));

        final RealmResults<MyPlaylist> realmResults = RealmController.with(this).getPlaylists();
        final CharSequence[] playlistTitle = new CharSequence[realmResults.size() + 1];
        int index = 0;
        for (MyPlaylist playlist : realmResults) {
            playlistTitle[index] = playlist.getName();
            index ++;
        }
        playlistTitle[index] = mContext.getString(R.string.dialog_playlist_title_create);
        builder.setItems(playlistTitle, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                if (which == playlistTitle.length - 1) {     //create new playlist
                    createNewPlaylist(position);
                    Log.v(TAG, "Create new playlist");
                } else {                                        // add exist playlist
                    MyPlaylist selected = realmResults.get(which);
                    addTrack2Playlist(position, selected);
                }
            }
        });
        // Cancel only logs; the dialog closes on its own after a button click.
        builder.setNegativeButton(mContext.getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                Log.v(TAG, "Click ok: " + which);
            }
        });

        builder.create().show();
    }

    /**
     * Inside one write transaction, takes a Realm copy of the playlist, appends the track to its
     * track list and writes it back; a playlist built by createNewPlaylist is stored this way for
     * the first time. position must be a listTrack index.
     */
    private void addTrack2Playlist(int position, MyPlaylist selected) {
        realm.beginTransaction();
        Track track = listTrack.get(position);
        MyPlaylist localPlaylist = realm.copyToRealm(selected);
        RealmList<Track> tracks = localPlaylist.getTracks();
        tracks.add(track);
        Log.v(TAG, String.format("Add %s to %s", track.getTitle(), localPlaylist.getName()));
        realm.copyToRealmOrUpdate(localPlaylist);
        // The commit publishes the change to other readers of the Realm.
        realm.commitTransaction();
    }

    /**
     * Asks for a name and, on create, builds an unsaved playlist with it and passes it to
     * addTrack2Playlist with the same track position.
     */
    private void createNewPlaylist(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.dialog_playlist_title_create));
        LayoutInflater inflater = LayoutInflater.from(mContext);
        final View view = inflater.inflate(R.layout.dialog_create_playlist, null);
        builder.setView(view);
        builder.setPositiveButton(mContext.getString(R.string.dialog_button_create), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                // The field is looked up when the button is pressed, so it reads the text typed so
                // far.
                EditText edtName = view.findViewById(R.id.edtPlaylistName);
                String name = edtName.getText().toString();
                MyPlaylist localPlaylist = new MyPlaylist();
                localPlaylist.setName(name);
                addTrack2Playlist(position, localPlaylist);
            }
        });
        builder.setNegativeButton(mContext.getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Track track);
    }

    /**
     * Ceiling division by the page size of ten: 20 tracks give 2 pages, 25 give 3, and an empty
     * list gives 0.
     */
    private int getTotalPage(List<Track> tracks) {
        if (tracks.size() % 10 == 0) {
            return tracks.size() / 10;
        }
        return tracks.size() / 10 + 1;
    }

    /**
     * Queues adapter inserts for one zero-based page of listTrack. Each page before the last adds
     * exactly ten tracks, the last page adds the remainder, and pages at or past mTotalPage add
     * nothing. Example: with 25 tracks (3 pages), page 1 adds indexes 10 to 19 and page 2 adds 20
     * to 24.
     */
    private void updateListTrack(int page) {
        if (page < mTotalPage - 1) {
            for (int i = 0; i < 10; i ++) {
                final Track track = listTrack.get(page * 10 + i);
                Log.d(TAG, track.toString());
                // Once the view is unbound, nothing is added to the adapter.
                if (mRecyclerView == null) {
                    continue;
                }
                // Each insert is posted to the list's message queue, so rows are added on the UI
                // thread in posting order, each announced at the position that is last at that
                // moment.
                mRecyclerView.post(new Runnable() {
                    @Override public void run() {
                        adapter.addItem(track);
                        adapter.notifyItemInserted(adapter.getItemCount() - 1);
                    }
                });
            }
        } else if (page == mTotalPage - 1) {
            // last page holds whatever is left, which may be a full page
            for (int i = 0; i < listTrack.size() - page * 10; i ++) {
                final Track track = listTrack.get(page * 10 + i);
                if (mRecyclerView == null) {
                    continue;
                }
                mRecyclerView.post(new Runnable() {
                    @Override public void run() {
                        adapter.addItem(track);
                        adapter.notifyItemInserted(adapter.getItemCount() - 1);
                    }
                });
            }
        }
    }

    /**
     * Shuffles by repeatedly drawing a random remaining element and removing it from the input, so
     * each track appears exactly once and the input is left empty. Example: from [a, b, c],
     * drawing index 1, then 0, then 0 gives [b, a, c].
     */
    private List<Track> randomList(List<Track> tracks) {
        List<Track> list = new ArrayList<>();
        Random random = new Random();
        int size = tracks.size();
        for (int j = 0; j < size; j ++) {
            // The bound shrinks with each removal, so the drawn index is always in range.
            int index = random.nextInt(tracks.size());
            list.add(tracks.get(index));
            tracks.remove(index);
        }
        return list;
    }

    /**
     * When offline, removes the adapter's load-more row, toasts and returns false; otherwise
     * returns true.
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
