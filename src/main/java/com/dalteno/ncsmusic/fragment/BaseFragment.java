/*
 * Shows a playlist's tracks in a RecyclerView ten at a time and hands a tapped track to the
 * hosting activity. On resume with no rows, the presenter resolves the playlist named by the token
 * argument, and its result comes back through showTracks or showErrorMessage. showTracks shuffles
 * the tracks into listTrack, appends the client id to each stream URL and pushes page 0 to the
 * adapter; further pages are appended as the scroll listener asks for them. A tap copies listTrack
 * into the shared PlayerConstants queue, and the item menu can queue a track or save it to a Realm
 * playlist through dialogs.
 */
package com.dalteno.ncsmusic.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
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
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Shows the tracks of a playlist page by page and lets the user play or save them
 */
public class BaseFragment extends Fragment implements TracksContract.View, OnTrackClickListener, OnMenuItemClick {
    /**
     * Bundle key for the token string; onCreate reads only this key into mURL.
     */
    private static final String ARG_URL = "token";
    private static final String ARG_ID = "source";

    @BindView(R.id.loading_content)
    ProgressBar loadingContent;
    @BindView(R.id.lvPosts)
    RecyclerView mRecyclerView;
    @BindView(R.id.layout_error)
    LinearLayout layoutError;
    @BindView(R.id.txt_error)
    TextView txtError;

    private TracksPresenter tracksPresenter;
    private Unbinder unbinder;
    private OnFragmentInteractionListener mListener;
    TrackAdapter adapter;
    /**
     * Holds every fetched track in shuffled order, while the adapter holds only the pages pushed
     * to it so far.
     */
    private List<Track> listTrack = new ArrayList<>();

    private Context mContext;
    private static final String TAG = "ListHomeFragment";

    private String mURL;
    /**
     * Number of ten-track pages in listTrack, recomputed each time showTracks runs.
     */
    private int mTotalPage;
    private Realm realm;

    public BaseFragment() {
    }

    public static BaseFragment newInstance(int sourceType, String token) {
        BaseFragment fragment = new BaseFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ID, sourceType);
        args.putString(ARG_URL, token);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Realm used by addTrack2Playlist for its write transactions.
        realm = RealmController.with(getActivity()).getRealm();
        LogHelper.makeLogTag(BaseFragment.class);
        if (getArguments() != null) {
            mURL = getArguments().getString(ARG_URL);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_track, container, false);
        // Fills the @BindView fields; the returned Unbinder clears them again in onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        // Presenter is created here with this fragment as its view, so it exists before onResume
        // first uses it.
        tracksPresenter = new TracksPresenter(mContext, this, SoundCloud.provideSoundCloudService());
        configLayout();
        return view;
    }

    /**
     * Configure layout for Recycler view
     */
    private void configLayout() {
        layoutError.setVisibility(View.GONE);
        adapter = new TrackAdapter(mContext, TrackAdapter.NORMAL);
        adapter.setOnItemClickListener(this);
        adapter.setMenuItemClick(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
        // The listener's page number is shifted down by one before use as a listTrack page index,
        // since page 0 is already pushed by showTracks.
        mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                Log.d("AAA", String.format("Page %d / %d: ", currentPage, mTotalPage));
                updateListTrack(currentPage - 1);
            }
        });
        mRecyclerView.addItemDecoration(new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL));
        // The list stays hidden behind the progress bar until showError makes it visible again.
        showLoading(true);
    }

    /**
     * Show progress bar loading and vice versa
     */
    private void showLoading(boolean flag) {
        if (flag) {
            mRecyclerView.setVisibility(View.GONE);
            loadingContent.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            loadingContent.setVisibility(View.GONE);
        }
    }

    /**
     * Show error view
     */
    private void showError(boolean flag, String error) {
        // A late result can arrive after onDestroyView has unbound the views.
        if (loadingContent != null)
            loadingContent.setVisibility(View.GONE);
        if (layoutError == null) return;
        // Check error internet slow
        if (error.contains("after 10000ms")){
            error = "Internet slow";
        }
        // flag true reports an error; flag false follows a successful load, yet an empty list
        // still shows the error panel with the given text.
        if (flag) {
            // if the list is not empty, the error message will show as toast message and vice versa
            if (listTrack.size() > 0) {
                showToast(error);
            } else {
                layoutError.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
                txtError.setText(error);
            }
        } else {
            if (listTrack.size() > 0) {
                layoutError.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            } else {
                layoutError.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
                txtError.setText(error);
            }
        }
    }

    private void showToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showTracks(List<Track> tracks) {
        // New tracks, shuffled and each given the client id once, replace the list. The page
        // count is then recomputed over the whole list, and page 0 is pushed to the adapter.
        listTrack.clear();
        // randomList drains the list it is given, so the presenter's list is empty after this
        // call.
        listTrack.addAll(randomList(tracks));
        for (Track track : listTrack)
            track.setStreamURL(track.getStreamURL() + "?client_id=" + PlayerConstants.getClientID());
        // For example 25 tracks give 3 pages.
        mTotalPage = getTotalPage(listTrack);
        updateListTrack(0);
        showError(false, "");
    }

    @Override
    public void showErrorMessage(String message) {
        showError(true, message);
    }

    @Override
    public void refresh() {
        // Runs the same playlist request as the first load in onResume.
        tracksPresenter.resolveFromPlaylist(mURL, PlayerConstants.getClientID());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The playlist is fetched only while the list has no rows, so rows are not added twice.
        if (adapter.getItemCount() == 0)
            tracksPresenter.resolveFromPlaylist(mURL, PlayerConstants.getClientID());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the bound views are null, which is why showError checks them first.
        unbinder.unbind();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("MainActivity", "onAttach");
        // The host activity must implement the listener; otherwise attaching throws and the
        // fragment cannot be shown.
        if (context instanceof OnFragmentInteractionListener) {
            Log.d("MainActivity", "OnFragmentInteractionListener");
            mListener = (OnFragmentInteractionListener) context;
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

    @Override
    public void onItemClick(View view, int position) {
        Log.d("TAG", "TAG Tapped INOUT(IN)");
        // Offline, only a toast is shown and the shared queue is left as it was.
        if (!UtilFunctions.isOnline(mContext)) {
            Toast.makeText(mContext, R.string.msg_no_network_connection, Toast.LENGTH_LONG).show();
            return;
        }
        // The whole fetched list, not just the pages shown, becomes the play queue, and position
        // is used directly as an index into listTrack.
        PlayerConstants.SONGS_LIST.clear();
        PlayerConstants.SONGS_LIST.addAll(listTrack);
        PlayerConstants.ITEM_SELECTED = position;
        // IS_PLAY is reset before the listener is told, so the host sees a not-yet-playing state.
        PlayerConstants.IS_PLAY = false;
        if (mListener != null) {
            mListener.onFragmentInteraction(listTrack.get(position));
        }
        Log.d("TAG", "TAG Tapped INOUT(OUT)");
    }

    @Override
    public void onMenuItemClick(MenuItem menuItem, int position) {
        switch (menuItem.getItemId()){
            case R.id.action_play:
                // Play from the menu reuses the tap path; the view argument is not read there.
                onItemClick(null, position);
                break;
            case R.id.action_add_playing:
                // Appends to the end of the shared queue without changing ITEM_SELECTED.
                PlayerConstants.SONGS_LIST.add(listTrack.get(position));
                LogHelper.v(TAG, "Add to queue success");
                Log.v(TAG, "Add to queue success");
                break;
            case R.id.action_add_playlist:
                LogHelper.v(TAG, "Add to playlist");
                Log.v(TAG, "Add to playlist");
                showDialogAddPlaylist(position);
                break;
            default:
                break;
        }
    }

    /**
     * Show playlist option dialog
     */
    private void showDialogAddPlaylist(final int position){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setTitle(mContext.getString(R.string.dialog_playlist_title_add));

        final RealmResults<MyPlaylist> realmResults = RealmController.with(this).getPlaylists();
        // One slot more than there are playlists, for the trailing "create" entry.
        final CharSequence playlistTitle[] = new CharSequence[realmResults.size()+1];
        Iterator<MyPlaylist> iterator = realmResults.iterator();
        int j = 0;
        while (iterator.hasNext()){
            MyPlaylist myPlaylist = iterator.next();
            playlistTitle[j] = myPlaylist.getName();
            j++;
        }
        playlistTitle[j] = mContext.getString(R.string.dialog_playlist_title_create);
        builder.setItems(playlistTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The last entry is "create"; e.g. with 2 playlists the array has 3 items and
                // which 2 opens the create dialog, while 0 and 1 map to the same Realm results
                // index.
                if (which == playlistTitle.length -1){
                    createNewPlaylist(position);
                    Log.v(TAG, "Create new playlist");
                }else {
                    // Add track to existed playlist
                    addTrack2Playlist(position, realmResults.get(which));
                }
            }
        });
        builder.setNegativeButton(mContext.getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.v(TAG, "Click ok: " + which);
            }
        });
        builder.create().show();
    }

    /**
     * Add track to the given playlist
     */
    private void addTrack2Playlist(int position, MyPlaylist playlist){
        // The playlist edit and its save run inside one write transaction.
        realm.beginTransaction();
        Track track = listTrack.get(position);
        // A new playlist from createNewPlaylist is unmanaged; copyToRealm returns the stored copy,
        // and the track is added to that copy's list.
        playlist = realm.copyToRealm(playlist);
        playlist.getTracks().add(track);
        Log.v(TAG, String.format("Add %s to %s", track.getTitle(), playlist.getName()));
        realm.copyToRealmOrUpdate(playlist);
        realm.commitTransaction();
    }

    /**
     * Create new playlist
     */
    private void createNewPlaylist(final int position){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setTitle(mContext.getString(R.string.dialog_playlist_title_create));
        final View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_create_playlist, null);
        builder.setView(view);
        builder.setPositiveButton(mContext.getString(R.string.dialog_button_create), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The name is read when Create is pressed; no check is made on it before the
                // playlist is stored.
                String name = ((EditText)view.findViewById(R.id.edtPlaylistName)).getText().toString();
                MyPlaylist playlist = new MyPlaylist();
                playlist.setName(name);
                addTrack2Playlist(position, playlist);
            }
        });
        builder.setNegativeButton(mContext.getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Calculate total page of the track list
     *
     * @return totalpage
     */
    private int getTotalPage(List<Track> list) {
        // Rounds up, e.g. 20 tracks give 2 pages and 21 give 3; an empty list gives 0.
        if (list.size() % 10 == 0) {
            return (list.size() / 10);
        } else {
            return ((list.size() / 10) + 1);
        }
    }

    /**
     * When user reaches the bottom of the list, update new tracks to list
     */
    private void updateListTrack(int currentPage) {
        // Every page before the last holds 10 tracks, so page 1 covers indices 10 to 19.
        if (currentPage < mTotalPage - 1) {
            for (int i = 0; i < 10; i++) {
                // Page p covers indices p*10 to p*10+9.
                Track track = listTrack.get(currentPage * 10 + i);
                Log.d(TAG, track.toString());
                adapter.addItem(track);
            }
        } else {
            // A page number past the last adds nothing, so extra load-more calls are harmless.
            if (currentPage == mTotalPage - 1) {
                // A full last page holds 10 tracks
                int lastPageCount = listTrack.size() % 10 == 0 ? 10 : listTrack.size() % 10;
                for (int i = 0; i < lastPageCount; i++) {
                    Track track = listTrack.get(currentPage * 10 + i);
                    adapter.addItem(track);
                }
            }
        }
    }

    /**
     * Shuffle the ordering of the tracks
     *
     * @param tracks List of tracks to be shuffled
     * @return new shuffled list
     */
    private List<Track> randomList(List<Track> tracks) {
        // Draws a random index from the tracks still left in the input and removes it, so each
        // track appears once and the input ends empty.
        List<Track> newList = new ArrayList<Track>();
        Random random = new Random();
        int size = tracks.size();
        for (int i = 0; i < size; i++) {
            int randomIndex = random.nextInt(tracks.size());
            newList.add(tracks.get(randomIndex));
            tracks.remove(randomIndex);
        }
        return newList;
    }

    /**
     * Show alert message if there is no network
     */
    private boolean checkNetwork() {
        // Offline, the adapter's load-more row is removed and a toast is shown before returning
        // false.
        if (!UtilFunctions.isOnline(mContext)) {
            adapter.removeLoadMore();
            showToast(mContext.getString(R.string.msg_no_network_connection));
            return false;
        }
        return true;
    }

    /**
     * Provide interface between main activity and this fragment
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called with the tapped track after the shared queue has been filled.
         */
        void onFragmentInteraction(Track track);
    }

}
