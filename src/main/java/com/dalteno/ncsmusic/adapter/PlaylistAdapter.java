/*
 * Adapter for playlist rows that uses the same list_playlist_item layout as MyPlaylistAdapter but
 * holds no list of its own and finds views with findViewById. onBindViewHolder fetches the Realm
 * from RealmController, sets the title, an "N tracks" count and a cover, and then attaches click
 * listeners to the cover and the overflow button. Overflow choices reach
 * Callbacks.onMenuItemClickListener with only the MenuItem, so no playlist travels with them.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.dalteno.ncsmusic.GlideApp;
import com.dalteno.ncsmusic.R;
import com.dalteno.ncsmusic.model.MyPlaylist;
import com.dalteno.ncsmusic.model.Track;
import com.dalteno.ncsmusic.realm.RealmController;

import io.realm.Realm;

public class PlaylistAdapter extends RecyclerView.Adapter {

    final Context context;
    private Realm realm;
    private LayoutInflater inflater;
    private Callbacks mCallbacks;

    public interface Callbacks {
        void onMenuItemClickListener(MenuItem data);
        void onItemClickListener(View u, MyPlaylist data);
    }

    public PlaylistAdapter(Context context) {
        this.context = context;
    }

    public void setListener(Callbacks listener) {
        mCallbacks = listener;
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // inflate the item Layout
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_playlist_item, parent, false);

        // attachToRoot is false above because RecyclerView adds each row to the parent itself.
        CardViewHolder vh = new CardViewHolder(itemView, mCallbacks); // pass the view to View Holder
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The Realm instance is fetched from RealmController on every bind and kept in the realm
        // field.
        realm = RealmController.getInstance().getRealm();
        MyPlaylist album = null;

        final CardViewHolder cardHolder = (CardViewHolder) holder;
        cardHolder.title.setText(album.getName());
        cardHolder.count.setText(album.getTracks().size() + " tracks");

        // loading album cover using Glide library
        if (album.getTracks().size() > 0) {
            // Uses the first track's artwork with every "https" in its URL turned into "http"; a
            // failed load shows bg_default_album_art.
            GlideApp.with(context)
                    .load(album.getTracks().first().getArtworkURL().replace("https", "http"))
                    .fitCenter()
                    .placeholder(R.drawable.bg_default_album_art)
                    .error(R.drawable.bg_default_album_art)
                    .into(cardHolder.thumbnail);
        } else {
            GlideApp.with(context)
                    .load(R.drawable.default_thumb)
                    .into(cardHolder.thumbnail);
        }

        // click listener
        cardHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallbacks.onItemClickListener(v, null);
            }
        });

        // Listeners are set anew on each bind, replacing the ones a recycled holder had.
        cardHolder.overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(cardHolder.overflow);
            }
        });
    }

    /**
     * Showing popup menu when tapping the overflow button
     */
    private void showPopupMenu(View view) {
        // inflate menu
        PopupMenu popup = new PopupMenu(context, view);
        // Popup entries come from menu_album; selecting one returns true, so PopupMenu treats the
        // click as handled.
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_album, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                mCallbacks.onMenuItemClickListener(item);
                return true;
            }
        });
        popup.show();
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    /**
     * Looks up the four row views once, so binding does not have to search the layout again.
     */
    public static class CardViewHolder extends RecyclerView.ViewHolder {

        public TextView title, count;
        public ImageView thumbnail, overflow;

        public CardViewHolder(View v, final Callbacks callbacks) {
            super(v);
            title = v.findViewById(R.id.title);
            count = v.findViewById(R.id.count);
            thumbnail = v.findViewById(R.id.playlist_cover);
            overflow = v.findViewById(R.id.overflow);
        }
    }
}
