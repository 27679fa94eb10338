/*
 * Shows saved playlists from a Realm collection as list rows, each with a name, a track count and
 * a cover taken from the first track's artwork. onCreateViewHolder inflates a row and builds a
 * MyViewHolder that wires its own click listeners. onBindViewHolder fills the row and records the
 * bound playlist in the holder's data field, which every click passes on to Callbacks. Row and
 * cover taps go to onItemClickListener, and overflow menu choices go to onMenuItemClickListener.
 */
package com.dalteno.ncsmusic.adapter;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalteno.ncsmusic.GlideApp;
import com.dalteno.ncsmusic.R;
import com.dalteno.ncsmusic.model.MyPlaylist;
import com.dalteno.ncsmusic.model.Track;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

public class MyPlaylistAdapter extends RealmRecyclerViewAdapter<MyPlaylist, RecyclerView.ViewHolder> {

    private Context context;
    private Callbacks mCallbacks;

    public interface Callbacks {
        void onMenuItemClickListener(MenuItem item, MyPlaylist data);
        void onItemClickListener(View v, MyPlaylist data);
    }

    /**
     * Passing true lets the Realm base adapter refresh rows by itself when the collection changes.
     */
    public MyPlaylistAdapter(Context context, OrderedRealmCollection<MyPlaylist> data) {
        super(data, true);
        this.context = context;
    }

    /**
     * Call this before rows are created: each holder keeps the listener it received at creation
     * for taps, while the popup menu reads this field at the moment an item is picked.
     */
    public void setListener(Callbacks listener) {
        mCallbacks = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_playlist_item, parent, false);
        return new MyViewHolder(itemView, mCallbacks);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MyPlaylist myPlaylist = getData().get(position);

        MyViewHolder myHolder = (MyViewHolder) holder;
        // Stored so the listeners set up in the holder report whichever playlist the row shows
        // now, even after the holder is recycled.
        myHolder.data = myPlaylist;
        myHolder.title.setText(myPlaylist.getName());
        // The track count fills the placeholder in the format_playlist_description string.
        myHolder.count.setText(String.format(context.getString(R.string.format_playlist_description), myPlaylist.getTracks().size()));

        // loading album cover using Glide library
        if (myPlaylist.getTracks().size() > 0) {
            // Only the first track's artwork is used; an empty playlist or a first track without
            // artwork gets default_thumb instead.
            String artworkURL = myPlaylist.getTracks().first().getArtworkURL();
            if (artworkURL != null) {
                if (artworkURL.contains("https")) {
                    artworkURL = artworkURL.replace("https", "http");
                }

                GlideApp.with(context)
                        .load(artworkURL)
                        .fitCenter()
                        .placeholder(R.drawable.bg_default_album_art)
                        .error(R.drawable.bg_default_album_art)
                        .into(myHolder.thumbnail);
            }else{
                GlideApp.with(context)
                        .load(R.drawable.default_thumb)
                        .into(myHolder.thumbnail);
            }
        } else {
            GlideApp.with(context)
                    .load(R.drawable.default_thumb)
                    .into(myHolder.thumbnail);
        }
    }

    /**
     * Inner class so the popup can use the adapter's context and its current mCallbacks.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        public MyPlaylist data;
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.count)
        TextView count;
        @BindView(R.id.playlist_cover)
        ImageView thumbnail;
        @BindView(R.id.overflow)
        ImageButton overflow;

        public MyViewHolder(View itemView, final Callbacks callbacks) {
            super(itemView);
            // Must run first, because the listeners below use the thumbnail and overflow fields
            // that this call fills.
            ButterKnife.bind(this, itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callbacks.onItemClickListener(v, data);
                }
            });

            // The cover forwards to the same item callback, passing the cover view rather than the
            // whole row.
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callbacks.onItemClickListener(v, data);
                }
            });

            overflow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupMenu(v);
                }
            });
        }

        /**
         * Showing popup menu when tapping the overflow button
         */
        private void showPopupMenu(View view) {
            // inflate menu
            PopupMenu popup = new PopupMenu(context, view);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.menu_album, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    // Returning true tells PopupMenu the click was handled.
                    mCallbacks.onMenuItemClickListener(item, data);
                    return true;
                }
            });
            popup.show();
        }
    }
}
