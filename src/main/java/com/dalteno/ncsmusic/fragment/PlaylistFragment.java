/*
 * Shows the saved Realm playlists in a two-column grid and acts on them through the adapter's
 * callbacks. Tapping a playlist opens the detail screen, and the row menu queues, plays, renames
 * or deletes it. Play and queue copy the playlist's tracks out of Realm into the shared
 * PlayerConstants queue. Rename and delete write to Realm inside transactions. The Realm is taken
 * in onCreate before the view needs it, and the host activity must implement OnPlaylistFragment.
 */
package com.dalteno.ncsmusic.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalteno.ncsmusic.R;
import com.dalteno.ncsmusic.activity.PlaylistDetailActivity;
import com.dalteno.ncsmusic.adapter.MyPlaylistAdapter;
import com.dalteno.ncsmusic.model.MyPlaylist;
import com.dalteno.ncsmusic.realm.RealmController;
import com.dalteno.ncsmusic.service.SongService;
import com.dalteno.ncsmusic.util.PlayerConstants;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class PlaylistFragment extends Fragment implements MyPlaylistAdapter.Callbacks {

    private RecyclerView recycler;
    private Realm realm;
    private MyPlaylistAdapter adapter;
    private LayoutInflater inflater;
    private List<MyPlaylist> myPlaylists = new ArrayList<>();
    private OnPlaylistFragment mListener;
    private Context mContext;
    /**
     * Intent extra key under which onItemClickListener passes the playlist's name.
     */
    public static final String POSITION = "position";

    public PlaylistFragment() {
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken here so setupRecycler and the dialogs can query and write the Realm.
        realm = RealmController.with(this).getRealm();
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playlist, container, false);
        recycler = view.findViewById(R.id.recycler_playlist);
        setupRecycler();
        RealmController.with(this).refresh();
        return view;
    }

    /**
     * Two columns with 10dp gaps, outer edges included. The query over all playlists runs
     * asynchronously, so its results may still be empty when the adapter is first set.
     */
    private void setupRecycler() {
        recycler.setHasFixedSize(true);
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
        recycler.setLayoutManager(gridLayoutManager);
        recycler.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(10), true));
        recycler.setItemAnimator(new DefaultItemAnimator());

        adapter = new MyPlaylistAdapter(mContext, realm.where(MyPlaylist.class).findAllAsync());
        adapter.setListener(this);

        recycler.setAdapter(adapter);
    }

    /**
     * Forwards uri to the host; does nothing after detach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.OnPlaylistFragment(uri);
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at once when the host does not implement OnPlaylistFragment.
        if (context instanceof OnPlaylistFragment) {
            mListener = (OnPlaylistFragment) context;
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
     * Dispatches the row's popup menu; ids not listed are ignored.
     */
    @Override public void onMenuItemClickListener(MenuItem item, final MyPlaylist playlist) {
        switch (item.getItemId()) {
            case R.id.action_playlist_add:
                add2Queue(playlist);
                break;
            case R.id.action_playlist_delete:
                askDeletePlaylist(playlist);
                break;
            case R.id.action_playlist_play:
                Toast.makeText(mContext, "Play all", Toast.LENGTH_SHORT).show();
                playAllList(playlist);
                break;
            case R.id.action_playlist_rename:
                askRenamePlaylist(playlist);
                break;
        }
    }

    /**
     * Replaces the shared queue with the playlist's tracks, selects the first one and starts
     * SongService. copyFromRealm gives detached copies, so the queue does not depend on the
     * playlist staying in Realm.
     */
    private void playAllList(MyPlaylist playlist) {
        PlayerConstants.SONGS_LIST.clear();
        PlayerConstants.ITEM_SELECTED = 0;
        PlayerConstants.SONGS_LIST.addAll(realm.copyFromRealm(playlist.getTracks()));
        mContext.startService(new Intent(mContext, SongService.class));
    }

    /**
     * Appends the tracks without touching the selected index or starting playback.
     */
    private void add2Queue(MyPlaylist playlist) {
        PlayerConstants.SONGS_LIST.addAll(realm.copyFromRealm(playlist.getTracks()));
        Toast.makeText(mContext, getString(R.string.popup_add_queue), Toast.LENGTH_SHORT).show();
    }

    /**
     * Pre-fills and selects the current name so typing replaces it. An empty name is rejected with
     * a toast, and nothing is written.
     */
    private void askRenamePlaylist(final MyPlaylist playlist) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getString(R.string.dialog_playlist_title_rename));
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.dialog_create_playlist, null);
        final EditText edtName = view.findViewById(R.id.edtPlaylistName);
        edtName.setText(playlist.getName(), TextView.BufferType.NORMAL);
        edtName.selectAll();
        builder.setView(view);
        builder.setPositiveButton(getString(R.string.dialog_button_rename), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                String name = edtName.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(mContext, "Rename fail", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Realm requires writes to happen between beginTransaction and commitTransaction,
                // so the rename and the save sit inside one.
                realm.beginTransaction();
                playlist.setName(name);
                realm.copyToRealmOrUpdate(playlist);
                realm.commitTransaction();
                Toast.makeText(mContext, "Rename success!", Toast.LENGTH_SHORT).show();
            }
        });
        builder.setNegativeButton(mContext.getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Asks for confirmation, then deletes the playlist from Realm and redraws the grid.
     */
    private void askDeletePlaylist(final MyPlaylist playlist) {
        new AlertDialog.Builder(mContext)
                .setTitle(getString(R.string.dialog_playlist_title_remove))
                .setMessage(getString(R.string.dialog_msg_remove))
                .setPositiveButton(getString(R.string.dialog_playlist_title_remove),
                        new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                                realm.beginTransaction();
                                // The name is read before deleteFromRealm, since a deleted Realm
                                // object can no longer be read for the toast.
                                String name = playlist.getName();
                                playlist.deleteFromRealm();
                                realm.commitTransaction();
                                adapter.notifyDataSetChanged();
                                Toast.makeText(mContext, "Delete " + name + " success!", Toast.LENGTH_SHORT).show();
                            }
                        })
                .setNegativeButton(getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * Opens the detail screen, passing the playlist's name under the POSITION key.
     */
    @Override public void onItemClickListener(View view, MyPlaylist playlist) {
        Intent intent = new Intent(mContext, PlaylistDetailActivity.class);
        intent.putExtra(POSITION, playlist.getName());
        mContext.startActivity(intent);
    }

    /**
     * Converts density-independent pixels to whole screen pixels; at density 2.0, 10dp becomes
     * 20px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, r.getDisplayMetrics()));
    }

    /**
     * Grid item with separator for each container (equal spacers)
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The column is position modulo spanCount; position 5 in two columns is column 1.
            int position = parent.getChildAdapterPosition(view);
            int column = position % spanCount;

            if (includeEdge) {
                // Spacing is split so every gap has the same width. With two columns and spacing
                // 10, column 0 gets left 10 and right 5, and column 1 gets left 5 and right 10.
                // Outer edges are then 10 and the middle gap is 5 + 5. Every item also gets bottom
                // 10, and the first row gets top 10.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, column 0 gets left 0 and right 5, and column 1 gets left 5 and
                // right 0, so only the inner gap is spaced; rows after the first get top spacing.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }


    /**
     * Implemented by the host activity; receives the uri passed to onButtonPressed.
     */
    public interface OnPlaylistFragment {
        void OnPlaylistFragment(Uri uri);
    }
}
