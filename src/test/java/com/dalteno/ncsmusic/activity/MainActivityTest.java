/*
 * These Robolectric tests drive the main screen as a user would. Each test starts from
 * AppHost.setUpDevice and waits for the home list's ten rows, then searches, taps rows and presses
 * the mini player's buttons. After a row tap, AppHost.serveServices must be called so the
 * SongService start request actually runs. Waits go through AppHost.waitFor, so main-looper timers
 * advance while background loads finish. Checks read PlayerConstants and the mini player's views.
 */
package com.dalteno.ncsmusic.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dalteno.ncsmusic.AppHost;
import com.dalteno.ncsmusic.R;
import com.dalteno.ncsmusic.controls.Controls;
import com.dalteno.ncsmusic.fragment.ListHomeFragment;
import com.dalteno.ncsmusic.fragment.SearchFragment;
import com.dalteno.ncsmusic.util.PlayerConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        AppHost.setUpDevice();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The home list loads in the background, and the tests expect exactly ten rows from the
        // first load. While the fragment has no view yet, rows gives -1.
        AppHost.waitFor(() -> rows(ListHomeFragment.class) == 10);
    }

    @Test
    public void opensOnTheHomeListAndSearchShowsOverTheTabsUntilBack() {
        assertTrue(list(ListHomeFragment.class).isShown());
        // No track has been played yet, so the mini player is hidden.
        assertEquals(View.GONE, activity.layoutPlaying.getVisibility());

        search("neon");
        assertEquals(View.GONE, activity.findViewById(R.id.layout_tabs).getVisibility());
        assertTrue(title(list(SearchFragment.class), 0).toLowerCase().contains("neon"));

        activity.onBackPressed();
        AppHost.waitFor(() -> activity.findViewById(R.id.layout_tabs).isShown());
        // Back removes the search fragment from its container, not just the view.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentById(R.id.search_container));
        assertTrue(list(ListHomeFragment.class).isShown());
    }

    @Test
    public void miniPlayerShowsThePlayingTrackRunsItsControlsAndHidesOnStop() {
        // The row tap records a PlayerActivity start and a service start request. The service only
        // runs once serveServices delivers that request.
        tap(list(ListHomeFragment.class), 1);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        AppHost.serveServices();
        // The loading image shows while the track prepares, and waitPlaying then expects it gone.
        AppHost.waitFor(() -> activity.imgLoading.isShown() && activity.layoutPlaying.isShown());
        waitPlaying(1);
        assertEquals(View.GONE, activity.imgLoading.getVisibility());

        activity.btnPause.performClick();
        AppHost.waitFor(() -> activity.btnPlay.isShown() && !PlayerConstants.IS_PLAY);
        activity.btnPlay.performClick();
        AppHost.waitFor(() -> activity.btnPause.isShown() && PlayerConstants.IS_PLAY);
        activity.btnNext.performClick();
        waitPlaying(2);
        activity.btnPrevious.performClick();
        waitPlaying(1);

        activity.layoutPlaying.performClick();
        assertEquals(PlayerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Stopping through Controls makes the service stop itself, so serveServices destroys it
        // and returns null.
        Controls.stopControl(activity);
        AppHost.waitFor(() -> !activity.layoutPlaying.isShown());
        assertEquals(null, AppHost.serveServices());
        assertEquals(View.GONE, activity.viewLine.getVisibility());
    }

    @Test
    public void backFromThePlayerTheListsShowEachTrackOnceAndARowPlaysItsTrack() {
        search("neon");
        RecyclerView home = list(ListHomeFragment.class);
        RecyclerView found = list(SearchFragment.class);
        tap(found, 1);
        // The main screen is paused and stopped as if the player covered it, then brought back.
        // This checks that returning adds no duplicate rows to either list.
        controller.pause().stop();
        AppHost.serveServices();
        controller.restart().resume();
        // A fixed 1.5 s of running time lets any reload started by resume finish before the rows
        // are counted.
        long until = System.currentTimeMillis() + 1500;
        AppHost.waitFor(() -> System.currentTimeMillis() > until);

        for (RecyclerView list : new RecyclerView[]{home, found}) {
            Set<String> titles = new HashSet<>();
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                titles.add(title(list, i));
            }
            // Both checks are needed: a reload that appended rows breaks the count of ten, and one
            // that repeated a row breaks the count of ten distinct titles.
            assertEquals(10, list.getAdapter().getItemCount());
            assertEquals(10, titles.size());
        }
        String shown = title(found, 2);
        tap(found, 2);
        // The search row tapped must become the selected item of the play queue.
        assertEquals(shown, PlayerConstants.SONGS_LIST.get(PlayerConstants.ITEM_SELECTED).getTitle());
        waitPlaying(PlayerConstants.ITEM_SELECTED);
    }

    private void search(String query) {
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        // The action view must be expanded before setQuery submits, which is the order the search
        // widget uses.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, true);
        AppHost.waitFor(() -> rows(SearchFragment.class) == 10);
    }

    /** Waits until the mini player shows SONGS_LIST[index] playing. */
    private void waitPlaying(int index) {
        String title = PlayerConstants.SONGS_LIST.get(index).getTitle();
        AppHost.waitFor(() -> title.equals(activity.txtSongName.getText().toString()) && activity.btnPause.isShown());
        // The artist line shows the username of the track's user.
        assertEquals(PlayerConstants.SONGS_LIST.get(index).getUser().getUsername(), activity.txtArtist.getText().toString());
    }

    private RecyclerView list(Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Fragments with no view are skipped, so only a fragment that is created and not
            // destroyed gives its list.
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return (RecyclerView) fragment.getView().findViewById(R.id.lvPosts);
            }
        }
        return null;
    }

    private int rows(Class<? extends Fragment> type) {
        RecyclerView list = list(type);
        return list == null ? -1 : list.getAdapter().getItemCount();
    }

    /** The title the adapter gives row position, bound into a fresh row as the list does. */
    private static String title(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Binding into a fresh holder reads the title for any position, even rows that are not
        // laid out.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.tv_track_name)).getText().toString();
    }

    private static void tap(RecyclerView list, int position) {
        // The position must be laid out on screen, because findViewHolderForAdapterPosition gives
        // null for other rows.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
