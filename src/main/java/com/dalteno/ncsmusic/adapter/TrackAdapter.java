/*
 * Shows a growing list of Track rows in a RecyclerView, with an optional load-more entry. addItem
 * appends tracks, showLoadMore appends a null that getItemViewType maps to TYPE_PROG, and
 * removeLoadMore takes it out again. A row tap goes to OnTrackClickListener with the layout
 * position. The menu button opens a popup whose visible actions depend on the constructor's mode,
 * and the chosen action goes to OnMenuItemClick with the adapter position.
 */
package com.dalteno.ncsmusic.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.dalteno.ncsmusic.GlideApp;
import com.dalteno.ncsmusic.R;
import com.dalteno.ncsmusic.model.Track;
import com.dalteno.ncsmusic.util.UtilFunctions;

import java.util.ArrayList;
import java.util.List;

public class TrackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String TAG  = getClass().getSimpleName();

    /**
     * Modes passed to the constructor that choose which popup actions are hidden. They are
     * separate from TYPE_TRACK and TYPE_PROG even though the values overlap.
     */
    public static final int PLAYLIST = 0;
    public static final int NORMAL = 1;

    private Context mContext;

    private OnTrackClickListener mOnTrackClickListener;
    /**
     * Read by every SongHolder when a popup item is picked; each holder's constructor writes it
     * again with the listener the adapter passed in.
     */
    private OnMenuItemClick mOnClickMoreItemListener;
    private LayoutInflater inflater;
    /**
     * Null entries stand for load-more rows, so any code reading this list must expect nulls.
     */
    private List<Track> songList = new ArrayList<>();
    
    /**
     * View types: TYPE_TRACK for a track and TYPE_PROG for the null load-more entry.
     */
    private final int TYPE_TRACK = 0;
    private final int TYPE_PROG = 1;
    private int mMode;

    public TrackAdapter(Context context, int mode) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        mMode = mode;
    }

    /**
     * Set this before holders are created; each SongHolder keeps the row-tap listener it was
     * given.
     */
    public void setOnItemClickListener(OnTrackClickListener listener) {
        this.mOnTrackClickListener = listener;
    }

    public void setMenuItemClick(OnMenuItemClick menuItemClick) {
        this.mOnClickMoreItemListener = menuItemClick;
    }

    /**
     * Appends without notifying the RecyclerView, so callers must signal the change afterwards;
     * notifyDataSetChanged runs only if add throws IndexOutOfBoundsException.
     */
    public void addItem(Track track) {
        try {
            songList.add(track);
        } catch (IndexOutOfBoundsException e) {
            notifyDataSetChanged();
            e.printStackTrace();
        }
    }

    /**
     * Each call adds another null at the end; with 10 tracks, the null lands at index 10 and that
     * position is reported as inserted.
     */
    public void showLoadMore() {
        songList.add(null);
        notifyItemInserted(songList.size() - 1);
    }

    public void removeLoadMore() {
        // Removes only the first null. With 10 tracks plus the null, the list drops to 10 and
        // position 10, the old null's index, is reported as removed; this matches only when the
        // null was last.
        songList.remove(null);
        notifyItemRemoved(songList.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // Any view type other than TYPE_TRACK gets the load-more layout.
        if (viewType == TYPE_TRACK) {
            View view = inflater.inflate(R.layout.list_track_item_2, parent, false);
            holder = new SongHolder(view, mOnTrackClickListener, mOnClickMoreItemListener);
        } else {
            View view = inflater.inflate(R.layout.loadmore_item, parent, false);
            holder = new LoadMoreHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SongHolder) {
            SongHolder songHolder = (SongHolder) holder;
            Track track = songList.get(position);

            songHolder.textViewSongName.setText(track.getTitle());
            songHolder.textViewArtist.setText(track.getGenre());
            // Duration, play count and favorite count pass through UtilFunctions formatters before
            // display.
            songHolder.textViewDuration.setText(UtilFunctions.formatDuration(track.getDuration()));

            songHolder.countPlay.setText(UtilFunctions.formatNumber(track.getPlaybackCount()));
            songHolder.countFavoriting.setText(UtilFunctions.formatNumber(track.getFavoritesCount()));

            if (track.getArtworkURL() != null) {
                String coverURL = track.getArtworkURL();
                if (coverURL.contains("https")) {
                    coverURL = coverURL.replace("https", "http");
                }
                // A half-size thumbnail request shows first and the full image cross-fades in;
                // DiskCacheStrategy.ALL caches both the source and the transformed image.
                GlideApp.with(mContext)
                        .load(coverURL)
                        .thumbnail(0.5f)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .placeholder(R.drawable.bg_default_album_art)
                        .error(R.drawable.bg_default_album_art)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(songHolder.imgThumbnail);
            } else {
                // A recycled row must not keep the previous track's cover.
                GlideApp.with(mContext)
                        .load(R.drawable.bg_default_album_art)
                        .into(songHolder.imgThumbnail);
            }
        } else {
            // Each bind resets the load-more row to show its button and hide the progress bar,
            // whatever their visibility was before.
            LoadMoreHolder loadMoreHolder = (LoadMoreHolder) holder;
            loadMoreHolder.btnLoadMore.setVisibility(View.VISIBLE);
            loadMoreHolder.progressLoadMore.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return songList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return (songList.get(position) == null) ? TYPE_PROG : TYPE_TRACK;
    }

    public class SongHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.iv_artwork) ImageView imgThumbnail;
        @BindView(R.id.ib_menu) ImageButton imgPopup;
        @BindView(R.id.tv_track_name) TextView textViewSongName;
        @BindView(R.id.tv_username) TextView textViewArtist;
        @BindView(R.id.tv_duration) TextView textViewDuration;
        @BindView(R.id.tv_likes_count) TextView countFavoriting;
        @BindView(R.id.tv_play_count) TextView countPlay;

        private OnTrackClickListener mOnTrackClickListener;

        public SongHolder(View itemView, OnTrackClickListener onTrackClickListener, OnMenuItemClick onMenuClickListener) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            mOnTrackClickListener = onTrackClickListener;
            mOnClickMoreItemListener = onMenuClickListener;
            imgPopup.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps on the menu button open the popup; any other tap goes to the track listener.
            if (v.getId() == R.id.ib_menu) {
                showPopupMenu(v);
            } else {
                mOnTrackClickListener.onItemClick(v, getLayoutPosition());
            }
        }

        /**
         * Showing popup menu when tapping the menu button
         */
        private void showPopupMenu(View view) {
            PopupMenu popup;
            // On KitKat and newer, the popup uses right gravity against its anchor; older versions
            // use the default constructor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                popup = new PopupMenu(mContext, view, Gravity.RIGHT);
            } else {
                popup = new PopupMenu(mContext, view);
            }
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.menu_popup, popup.getMenu());
            // Hide the actions that don't apply to the current mode
            if (mMode == NORMAL) {
                // Of these three actions, NORMAL mode keeps only add_playlist and PLAYLIST mode
                // keeps only remove_playlist; any other mode hides none of them.
                popup.getMenu().findItem(R.id.action_remove_playing).setVisible(false);
                popup.getMenu().findItem(R.id.action_remove_playlist).setVisible(false);
            } else if (mMode == PLAYLIST) {
                popup.getMenu().findItem(R.id.action_add_playlist).setVisible(false);
                popup.getMenu().findItem(R.id.action_remove_playing).setVisible(false);
            }
            popup.show();
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    // Uses getAdapterPosition, whereas the row tap uses getLayoutPosition.
                    mOnClickMoreItemListener.onMenuItemClick(item, getAdapterPosition());

                    // Returns false, so the click is reported as not handled by this listener.
                    return false;
                }
            });
        }
    }

    /**
     * Caches the button and progress bar that onBindViewHolder toggles.
     */
    public class LoadMoreHolder extends RecyclerView.ViewHolder {
        private Button btnLoadMore;
        private ProgressBar progressLoadMore;

        public LoadMoreHolder(View v) {
            super(v);
            btnLoadMore = v.findViewById(R.id.btn_load_more);
            progressLoadMore = v.findViewById(R.id.progress_load_more);
        }
    }
}
