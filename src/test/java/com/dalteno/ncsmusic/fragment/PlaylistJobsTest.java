/*
 * These Robolectric tests cover playlists stored through RealmController. They add home-list
 * tracks to a new or existing playlist, use the My playlists tab to play, queue, rename and
 * delete, and use the playlist screen to play all, tap a row and queue a row. Helpers write
 * playlists straight to Realm with seed, find fragments and the latest dialog, and read
 * PlayerConstants.SONGS_LIST as one title string. After dialog button clicks, the main looper is
 * idled so the click handlers run before the checks.
 */
package com.dalteno.ncsmusic.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.dalteno.ncsmusic.AppHost;
import com.dalteno.ncsmusic.NcsApplication;
import com.dalteno.ncsmusic.R;
import com.dalteno.ncsmusic.activity.MainActivity;
import com.dalteno.ncsmusic.activity.PlayerActivity;
import com.dalteno.ncsmusic.activity.PlaylistDetailActivity;
import com.dalteno.ncsmusic.adapter.MyPlaylistAdapter;
import com.dalteno.ncsmusic.model.MyPlaylist;
import com.dalteno.ncsmusic.model.Track;
import com.dalteno.ncsmusic.realm.PlaylistStoreTest;
import com.dalteno.ncsmusic.realm.RealmController;
import com.dalteno.ncsmusic.service.SongService;
import com.dalteno.ncsmusic.util.PlayerConstants;
import com.dalteno.ncsmusic.util.UtilFunctions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.realm.Realm;

/**
 * The playlist jobs: add a home-list track to a playlist, My playlists' menu, the playlist screen.
 * The track and playlist menus are popups without a shadow, so the tests hand the chosen item to
 * the screen's listener, as the popup does.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistJobsTest {

    @Before
    public void setUp() {
        // Resets the device and the shared play state. Stored playlists are not touched here.
        AppHost.setUpDevice();
    }

    /**
     * Returns the first fragment of the given type, whether or not it has a view. Failing with the
     * type's name keeps the failure readable.
     */
    private static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static RecyclerView playlistsTab(MainActivity main) {
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        return main.findViewById(R.id.recycler_playlist);
    }

    private static String text(RecyclerView list, int row, int id) {
        // Reads from a laid-out child, so the row must be on screen.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static AlertDialog dialog() {
        // Each call gives whatever dialog opened last.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The dialog's buttons hand the click to the main looper. */
    private static void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void answer(String name) {
        ((EditText) dialog().findViewById(R.id.edtPlaylistName)).setText(name);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Each title is followed by ';', so two tracks read "A;B;" and an empty queue reads "".
     */
    private static String queue() {
        StringBuilder titles = new StringBuilder();
        for (Track track : PlayerConstants.SONGS_LIST) {
            titles.append(track.getTitle()).append(';');
        }
        return titles.toString();
    }

    private static String started(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * This is the same text the playlist screen shows. For example, tracks of 60000 and 120000 ms
     * give "2 tracks | 3:00".
     */
    private static String description(MyPlaylist playlist) {
        long duration = 0;
        for (Track track : playlist.getTracks()) {
            duration += track.getDuration();
        }
        return playlist.getTracks().size() + " tracks | " + UtilFunctions.formatDuration(duration);
    }

    /**
     * Writes the playlist in one transaction. Track id n gets the title "Track n" and n minutes of
     * duration.
     */
    private static void seed(String name, long... ids) {
        Realm realm = RealmController.getInstance().getRealm();
        realm.beginTransaction();
        MyPlaylist playlist = new MyPlaylist();
        playlist.setName(name);
        // The tracks are added to the managed copy that copyToRealm returns, so they are stored on
        // commit.
        playlist = realm.copyToRealm(playlist);
        for (long id : ids) {
            Track track = PlaylistStoreTest.track(id, "Track " + id);
            track.setDuration(60000 * id);
            playlist.getTracks().add(track);
        }
        realm.commitTransaction();
    }

    @Test
    public void addFromHomeListThenOpenThePlaylistAndRemoveATrack() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView home = main.findViewById(R.id.lvPosts);
        AppHost.waitFor(() -> home.getChildCount() > 1);
        String first = text(home, 0, R.id.tv_track_name);
        String second = text(home, 1, R.id.tv_track_name);
        ListHomeFragment list = fragment(main, ListHomeFragment.class);

        list.onMenuItemClick(new RoboMenuItem(R.id.action_add_playlist), 0);
        // With no playlist yet, choosing item 0 leads to the name dialog. For row 1, the existing
        // Chill is listed first.
        dialog().getListView().performItemClick(null, 0, 0);
        answer("Chill");
        list.onMenuItemClick(new RoboMenuItem(R.id.action_add_playlist), 1);
        assertEquals("Chill", dialog().getListView().getAdapter().getItem(0));
        dialog().getListView().performItemClick(null, 0, 0);
        MyPlaylist chill = RealmController.getInstance().getPlaylist("Chill");
        // Tracks are kept in the order they were added.
        assertEquals(first + ";" + second, chill.getTracks().get(0).getTitle() + ";" + chill.getTracks().get(1).getTitle());

        final RecyclerView grid = playlistsTab(main);
        // Waiting for "2 tracks" makes sure the grid shows the data as it is after both adds.
        AppHost.waitFor(() -> grid.getChildCount() == 1 && text(grid, 0, R.id.count).equals("2 tracks"));
        assertEquals("Chill", text(grid, 0, R.id.title));
        grid.getChildAt(0).performClick();
        // The tap only records the intent, so the detail screen is built from it here.
        Intent open = shadowOf(main).getNextStartedActivity();
        PlaylistDetailActivity detail = Robolectric.buildActivity(PlaylistDetailActivity.class, open).setup().get();
        assertEquals("Chill", ((CollapsingToolbarLayout) detail.findViewById(R.id.toolbar_layout)).getTitle());
        TextView line = detail.findViewById(R.id.tv_title_sec);
        assertEquals(description(chill), line.getText().toString());
        final RecyclerView tracks = detail.findViewById(R.id.playlist_list_song);
        AppHost.waitFor(() -> tracks.getChildCount() == 2);

        detail.onMenuItemClick(new RoboMenuItem(R.id.action_remove_playlist), 0);
        // The negative button cancels, so both tracks remain.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, chill.getTracks().size());
        detail.onMenuItemClick(new RoboMenuItem(R.id.action_remove_playlist), 0);
        press(DialogInterface.BUTTON_POSITIVE);
        // After the removal, the list and the header line both reflect the one remaining track.
        AppHost.waitFor(() -> tracks.getChildCount() == 1);
        assertEquals(second, text(tracks, 0, R.id.tv_track_name));
        assertEquals(description(chill), line.getText().toString());

        ((NcsApplication) RuntimeEnvironment.getApplication()).onCreate();
        assertEquals(second, RealmController.getInstance().getPlaylist("Chill").getTracks().first().getTitle());
    }

    @Test
    public void myPlaylistsPlayQueueRenameAndDelete() {
        seed("Chill", 1, 2);
        seed("Gym", 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView grid = playlistsTab(main);
        AppHost.waitFor(() -> grid.getChildCount() == 2);
        // Playlists show in the order they were seeded, each with its track count.
        assertEquals("Chill 2 tracks Gym 1 tracks", text(grid, 0, R.id.title) + " " + text(grid, 0, R.id.count)
                + " " + text(grid, 1, R.id.title) + " " + text(grid, 1, R.id.count));
        PlaylistFragment fragment = fragment(main, PlaylistFragment.class);
        MyPlaylist chill = ((MyPlaylistAdapter) grid.getAdapter()).getData().get(0);
        MyPlaylist gym = ((MyPlaylistAdapter) grid.getAdapter()).getData().get(1);

        // Play replaces the queue with the playlist's tracks, selects the first one and starts
        // SongService. Add appends to the queue without resetting it.
        fragment.onMenuItemClickListener(new RoboMenuItem(R.id.action_playlist_play), chill);
        assertEquals("Track 1;Track 2;", queue());
        assertEquals(0, PlayerConstants.ITEM_SELECTED);
        assertEquals(SongService.class.getName(), started(shadowOf(main).getNextStartedService()));
        fragment.onMenuItemClickListener(new RoboMenuItem(R.id.action_playlist_add), gym);
        assertEquals("Track 1;Track 2;Track 3;", queue());

        fragment.onMenuItemClickListener(new RoboMenuItem(R.id.action_playlist_rename), chill);
        // An empty name is refused with a toast, and nothing is renamed.
        answer("");
        assertEquals("Rename fail", ShadowToast.getTextOfLatestToast());
        fragment.onMenuItemClickListener(new RoboMenuItem(R.id.action_playlist_rename), chill);
        answer("Road trip");
        // The tracks move with the rename, and no playlist is left under the old name.
        AppHost.waitFor(() -> text(grid, 0, R.id.title).equals("Road trip"));
        assertEquals(2, RealmController.getInstance().getPlaylist("Road trip").getTracks().size());
        assertNull(RealmController.getInstance().getPlaylist("Chill"));

        // Delete only asks at first: both playlists remain until the positive button is pressed.
        fragment.onMenuItemClickListener(new RoboMenuItem(R.id.action_playlist_delete), gym);
        assertEquals(2, RealmController.getInstance().getPlaylists().size());
        press(DialogInterface.BUTTON_POSITIVE);
        AppHost.waitFor(() -> grid.getChildCount() == 1);
        assertNull(RealmController.getInstance().getPlaylist("Gym"));
    }

    @Test
    public void playlistScreenPlaysAllFromARowAndQueuesARow() {
        seed("Chill", 1, 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView grid = playlistsTab(main);
        AppHost.waitFor(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).performClick();
        PlaylistDetailActivity detail = Robolectric.buildActivity(PlaylistDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        final RecyclerView tracks = detail.findViewById(R.id.playlist_list_song);
        AppHost.waitFor(() -> tracks.getChildCount() == 2);
        assertEquals("Track 2", text(tracks, 1, R.id.tv_track_name));

        // Play-all replaces the queue, selects 0, and starts both the service and the player
        // screen.
        detail.findViewById(R.id.fab).performClick();
        assertEquals("Track 1;Track 2;", queue());
        assertEquals(0, PlayerConstants.ITEM_SELECTED);
        assertEquals(SongService.class.getName(), started(shadowOf(detail).getNextStartedService()));
        assertEquals(PlayerActivity.class.getName(), started(shadowOf(detail).getNextStartedActivity()));

        // A row tap selects that row within the same queue and opens the player.
        tracks.getChildAt(1).performClick();
        assertEquals(1, PlayerConstants.ITEM_SELECTED);
        assertEquals(PlayerActivity.class.getName(), started(shadowOf(detail).getNextStartedActivity()));
        // Adding row 0 to the queue appends it again, even though it is already there.
        detail.onMenuItemClick(new RoboMenuItem(R.id.action_add_playing), 0);
        assertEquals("Track 1;Track 2;Track 1;", queue());

        // a playlist no longer stored: the screen closes
        Intent gone = new Intent(main, PlaylistDetailActivity.class).putExtra("position", "Gone");
        assertTrue(Robolectric.buildActivity(PlaylistDetailActivity.class, gone).setup().get().isFinishing());
    }
}
