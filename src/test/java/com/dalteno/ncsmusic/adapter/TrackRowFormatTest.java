/*
 * These Robolectric tests bind TrackAdapter rows directly, without any screen. One test checks the
 * duration and count texts against the formats in UtilFunctions. The other checks that rebinding a
 * holder replaces a fetched cover. One adapter is kept for each test and grows with every row
 * call.
 */
package com.dalteno.ncsmusic.adapter;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalteno.ncsmusic.AppHost;
import com.dalteno.ncsmusic.R;
import com.dalteno.ncsmusic.model.Track;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A track row shows the duration as m:ss or h:mm:ss and the play and like counts shortened.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackRowFormatTest {

    private final TrackAdapter adapter = new TrackAdapter(RuntimeEnvironment.getApplication(), TrackAdapter.NORMAL);

    /** Binds a row for a track without artwork; returns "duration | plays | likes". */
    private String row(long duration, long plays, long likes) {
        Track track = new Track();
        track.setDuration(duration);
        track.setPlaybackCount(plays);
        track.setFavoritesCount(likes);
        // Each call appends a track, so the new one is at the last position and earlier items
        // stay.
        adapter.addItem(track);
        int position = adapter.getItemCount() - 1;
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return text(holder, R.id.tv_duration) + " | " + text(holder, R.id.tv_play_count)
                + " | " + text(holder, R.id.tv_likes_count);
    }

    private static String text(RecyclerView.ViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowDurationsAndShortenedCounts() {
        // 999 ms is under a second, so it shows as 0:00, and 999 is below the shortening
        // threshold, so it stays as is.
        assertEquals("0:00 | 0 | 999", row(999, 0, 999));
        // 59999 ms truncates to 0:59, and 1250 truncates to 1.2K.
        assertEquals("0:59 | 1K | 1.2K", row(59_999, 1_000, 1_250));
        assertEquals("3:05 | 999.9K | 3.4M", row(185_000, 999_999, 3_400_000));
        // 3599999 ms is just under an hour, so it uses the short form. 12345678 truncates to
        // 12.3M.
        assertEquals("59:59 | 1M | 12.3M", row(3_599_999, 1_000_000, 12_345_678));
        assertEquals("1:00:00 | 0 | 0", row(3_600_000, 0, 0));
        // 36125000 ms is 10 h, 2 min and 5 s.
        assertEquals("10:02:05 | 0 | 0", row(36_125_000, 0, 0));
    }

    /** A row bound to a track with a cover, then recycled for one without, drops the cover. */
    @Test
    public void aRecycledRowDropsThePreviousCover() {
        Track cover = new Track();
        // The cover is served from the API address in the ncs.api.url system property.
        cover.setArtworkURL(System.getProperty("ncs.api.url") + "artworks/7-large.png");
        adapter.addItem(cover);
        adapter.addItem(new Track());
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()),
                adapter.getItemViewType(0));
        ImageView art = holder.itemView.findViewById(R.id.iv_artwork);
        adapter.bindViewHolder(holder, 0);
        // the fetched cover fades in over the placeholder
        AppHost.waitFor(() -> art.getDrawable() instanceof TransitionDrawable);
        Drawable shown = art.getDrawable();
        // The waitFor only requires a different drawable from the cover, not any particular one.
        adapter.bindViewHolder(holder, 1);
        AppHost.waitFor(() -> art.getDrawable() != shown);
    }
}
