/*
 * Drives MainActivity under Robolectric to check the home list and the search results: a first
 * page of 10 rows, further pages loaded by scrolling to the end, the row menu adding a track to
 * the play queue, and the error panel for offline, refused, failed, message-less and other-status
 * loads. Each test builds the activity through start(), finds the fragment, and polls with
 * AppHost.waitFor, because loads finish asynchronously. Tests change the shared static
 * PlayerConstants.listClientID and the ncs.api.url system property, and tearDown puts back the
 * values captured when the test instance was made.
 */
package com.dalteno.ncsmusic.fragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dalteno.ncsmusic.AppHost;
import com.dalteno.ncsmusic.R;
import com.dalteno.ncsmusic.activity.MainActivity;
import com.dalteno.ncsmusic.model.Track;
import com.dalteno.ncsmusic.model.TracksPresenter;
import com.dalteno.ncsmusic.soundcloud.SoundCloudAPI;
import com.dalteno.ncsmusic.util.PlayerConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home list and search as MainActivity shows them, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TrackListsTest {
    /**
     * Read when the test instance is constructed, before any test changes the property, so
     * tearDown has the original address to restore.
     */
    private final String apiUrl = System.getProperty("ncs.api.url");
    /**
     * A separate copy, so removals made from PlayerConstants.listClientID during a test leave it
     * intact for tearDown and for the later cases that reuse it.
     */
    private final List<String> clientIds = new ArrayList<>(PlayerConstants.listClientID);
    private MainActivity activity;

    @Before
    public void setUp() {
        AppHost.setUpDevice();
    }

    @After
    public void tearDown() {
        System.setProperty("ncs.api.url", apiUrl);
        // Assigning the copy back undoes both the single-id list and the emptied list that the 401
        // case leaves behind.
        PlayerConstants.listClientID = clientIds;
    }

    @Test
    public void homeListAddsAPageAtTheEndAndItsMenuAddsToTheQueue() {
        start();
        ListHomeFragment home = fragment(ListHomeFragment.class);
        RecyclerView list = list(home);
        // Waiting for exactly 10 proves the first page has finished loading before any scroll asks
        // for more.
        AppHost.waitFor(() -> list.getAdapter().getItemCount() == 10);
        // Each scroll to the last row loads one more page: 10 rows grow to 20, then only 3 more
        // arrive, giving 23.
        scrollToEnd(list, 20);
        scrollToEnd(list, 23);
        // A set of titles checks that no page repeats an earlier row: 23 rows must give 23
        // distinct titles.
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < 23; i++) {
            titles.add(title(list, i));
        }
        assertEquals(23, titles.size());

        // With one track already queued, the added track must land at index 1 instead of replacing
        // it.
        PlayerConstants.SONGS_LIST.add(new Track());
        // Row 22 is the last row, from the short final page, so the menu is checked on rows loaded
        // after the first page.
        home.onMenuItemClick(new RoboMenuItem(R.id.action_add_playing), 22);
        assertEquals(2, PlayerConstants.SONGS_LIST.size());
        assertEquals(title(list, 22), PlayerConstants.SONGS_LIST.get(1).getTitle());
    }

    @Test
    public void searchShowsMatchesTenAPageOrNoTrackFound() {
        start();
        // The query is typed in capitals while titles are checked in lower case, so matching must
        // ignore case.
        SearchFragment found = search("NEON");
        RecyclerView list = list(found);
        AppHost.waitFor(() -> list.getAdapter().getItemCount() == 10);
        // The total reaching 12 means the second page of matches held only 2 rows.
        scrollToEnd(list, 12);
        for (int i = 0; i < 12; i++) {
            assertTrue(title(list, i).toLowerCase().contains("neon"));
        }
        // Index 0 is expected, so the queue must be empty when this test starts.
        found.onMenuItemClick(new RoboMenuItem(R.id.action_add_playing), 11);
        assertEquals(title(list, 11), PlayerConstants.SONGS_LIST.get(0).getTitle());
        // A query with no matches shows this text in the panel and lists no rows.
        error(search("no such song"), "No track found.");
    }

    @Test
    public void loadErrorsShowThePanelAndRetryLoadsAgain() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is reported as disconnected before the activity exists, so the very first load
        // already sees no network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        start();
        ListHomeFragment home = fragment(ListHomeFragment.class);
        // offline: no call is made, so nothing arrives later either
        long until = System.currentTimeMillis() + 1000;
        // Waiting a full second gives any late result time to arrive, so the panel check below
        // also shows that no rows came in.
        AppHost.waitFor(() -> System.currentTimeMillis() > until);
        error(home, activity.getString(R.string.error_internet_connection));

        // With the network back, a retry must load the first page and hide the panel.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        home.getView().findViewById(R.id.btn_retry).performClick();
        AppHost.waitFor(() -> list(home).getAdapter().getItemCount() == 10);
        assertEquals(View.GONE, home.getView().findViewById(R.id.layout_error).getVisibility());

        // 401: the refused client id is dropped
        PlayerConstants.listClientID = new ArrayList<>(Arrays.asList("0123456789abcdef0123456789abcdef"));
        // With no other id to try, the error reaches the panel; the empty list afterwards shows
        // the refused id was removed, not kept for later calls.
        error(search("neon"), activity.getString(R.string.msg_error_unauthorized));
        assertTrue(PlayerConstants.listClientID.isEmpty());

        // a failed call: nothing listens at the API address
        PlayerConstants.listClientID = new ArrayList<>(clientIds);
        int port;
        // A server socket on port 0 gets a free port from the system; closing it when the try
        // block ends leaves that port with no listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Searches read this property, so the next one is aimed at the closed port.
        System.setProperty("ncs.api.url", "http://127.0.0.1:" + port + "/");
        SearchFragment failed = search("neon");
        // The panel shows the connection failure's own message, which names the host and port.
        error(failed, "failed to connect to /127.0.0.1:" + port);

        // a failure that has no message
        Handler main = new Handler(Looper.getMainLooper());
        // Every call made through this client throws an IOException with no message; callbacks are
        // posted to the main looper so they can touch the fragment's views.
        SoundCloudAPI api = new Retrofit.Builder().baseUrl(apiUrl).callbackExecutor(main::post)
                .client(new OkHttpClient.Builder().addInterceptor(chain -> { throw new IOException(); }).build())
                .addConverterFactory(GsonConverterFactory.create()).build().create(SoundCloudAPI.class);
        // Hands the failure straight to the failed search fragment through a new presenter,
        // without going through the search box.
        new TracksPresenter(activity, failed, api).search("neon", clientIds.get(0));
        // With no message, the panel is expected to show the exception's class name in lower case;
        // the check polls because the callback arrives later.
        AppHost.waitFor(() -> ((TextView) failed.getView().findViewById(R.id.txt_error)).getText().toString().equals("java.io.ioexception"));

        // any other refusal shows its status
        System.setProperty("ncs.api.url", apiUrl + "missing/");
        // Adding missing/ to the base address makes the API answer 404, and the panel shows the
        // status code with its reason phrase.
        error(search("neon"), "404 Not Found");
    }

    private void start() {
        // setup() takes the activity through create, start and resume, so its fragments and views
        // exist when it returns.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns the first attached fragment of the given type and fails the test instead of
     * returning null.
     */
    private <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private SearchFragment search(String query) {
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        item.expandActionView();
        // The fragment already in the container is remembered so that the wait below ends only
        // once submitting the query has put a new one there; without it a second search could
        // return the previous fragment.
        Fragment before = activity.getSupportFragmentManager().findFragmentById(R.id.search_container);
        ((SearchView) item.getActionView()).setQuery(query, true);
        AppHost.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.search_container) != before);
        return (SearchFragment) activity.getSupportFragmentManager().findFragmentById(R.id.search_container);
    }

    private static RecyclerView list(Fragment fragment) {
        return (RecyclerView) fragment.getView().findViewById(R.id.lvPosts);
    }

    /** Waits for the error panel to show msg with no rows listed. */
    private static void error(Fragment fragment, String msg) {
        TextView text = (TextView) fragment.getView().findViewById(R.id.txt_error);
        // isShown is true only when the view and all its parents are visible, so this waits until
        // the panel is really on screen.
        AppHost.waitFor(() -> text.isShown());
        assertEquals(msg, text.getText().toString());
        // An error must also leave the adapter with no rows.
        assertEquals(0, list(fragment).getAdapter().getItemCount());
    }

    private static void scrollToEnd(RecyclerView list, int rows) {
        // Scrolling to the last row is what starts loading the next page; for example, with 10
        // rows it scrolls to row 9 and then waits for 20.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppHost.waitFor(() -> list.getAdapter().getItemCount() == rows);
    }

    /** The title the adapter gives a row, bound into a fresh row as the list does. */
    private static String title(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Rows off screen have no view, so a new holder is created for the row's view type and
        // bound at that position through the adapter's own binding.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.tv_track_name)).getText().toString();
    }
}
