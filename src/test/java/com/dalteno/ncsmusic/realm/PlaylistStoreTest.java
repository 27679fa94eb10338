/*
 * Checks the Realm-backed playlist store: playlist names act as unique keys, tracks and users are
 * stored once per id, copies are detached from the database, deletion works, and committed data
 * survives an application restart. Each test writes through the Realm that RealmController hands
 * out and then reads back through the controller's queries, so both its live results and its
 * lookups by name are checked.
 */
package com.dalteno.ncsmusic.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.dalteno.ncsmusic.NcsApplication;
import com.dalteno.ncsmusic.model.MyPlaylist;
import com.dalteno.ncsmusic.model.Track;
import com.dalteno.ncsmusic.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import io.realm.Realm;
import io.realm.RealmResults;

/**
 * The playlist store's rules: one playlist per name, one track and user per id, detached copies,
 * delete, and what was committed is there after the app starts again.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistStoreTest {

    /**
     * Every track gets the same user, id 7, so any number of tracks should leave exactly one User
     * stored.
     */
    public static Track track(long id, String title) {
        User user = new User();
        user.setId(7);
        user.setUsername("NCS");
        Track track = new Track();
        track.setId(id);
        track.setTitle(title);
        track.setUser(user);
        return track;
    }

    private static MyPlaylist playlist(String name) {
        MyPlaylist playlist = new MyPlaylist();
        playlist.setName(name);
        return playlist;
    }

    @Test
    public void keysCopiesAndDelete() {
        Realm realm = RealmController.getInstance().getRealm();
        RealmResults<MyPlaylist> playlists = RealmController.getInstance().getPlaylists();
        realm.beginTransaction();
        MyPlaylist chill = realm.copyToRealm(playlist("Chill"));
        // Giving copyToRealm an object that is already managed returns that same instance instead
        // of storing another one.
        assertSame(chill, realm.copyToRealm(chill));
        try {
            // A second unmanaged playlist with a taken name throws IllegalArgumentException, as
            // Realm does for a duplicate primary key.
            realm.copyToRealm(playlist("Chill"));
            fail("a taken name must be refused");
        } catch (IllegalArgumentException expected) {
        }
        MyPlaylist gym = realm.copyToRealm(playlist("Gym"));
        // Track 1 comes from two separate unmanaged objects, one per playlist, yet must be stored
        // only once.
        chill.getTracks().add(track(1, "Fade"));
        gym.getTracks().add(track(1, "Fade"));
        gym.getTracks().add(track(2, "Spectre"));
        realm.commitTransaction();
        // playlists is a live result read before the writes, so it grows to 2 without a new query.
        assertEquals(2, playlists.size());
        // Both playlists hold the one stored track for id 1, compared by identity.
        assertSame(chill.getTracks().get(0), gym.getTracks().get(0));
        // Three adds but only ids 1 and 2, and a single user shared by all.
        assertEquals(2, realm.where(Track.class).findAll().size());
        assertEquals(1, realm.where(User.class).findAll().size());

        // copyFromRealm gives unmanaged copies; changing their titles, their users and the copied
        // playlist must leave the stored data as it was, which is checked below as Fade, NCS and 2
        // tracks.
        List<Track> copies = realm.copyFromRealm(gym.getTracks());
        copies.get(0).setTitle("changed");
        copies.get(0).getUser().setUsername("changed");
        MyPlaylist copy = realm.copyFromRealm(gym);
        copy.getTracks().add(track(3, "Sky High"));
        assertNotSame(gym.getTracks().get(1), copy.getTracks().get(1));
        assertEquals("Fade NCS 2", gym.getTracks().get(0).getTitle() + " "
                + gym.getTracks().get(0).getUser().getUsername() + " " + gym.getTracks().size());

        realm.beginTransaction();
        // Deleting needs a write transaction; afterwards the live results drop to 1 and a lookup
        // by name returns null.
        gym.deleteFromRealm();
        realm.commitTransaction();
        assertEquals(1, playlists.size());
        assertNull(RealmController.getInstance().getPlaylist("Gym"));
    }

    @Test
    public void committedPlaylistsAreThereAfterARestart() {
        Realm realm = RealmController.getInstance().getRealm();
        realm.beginTransaction();
        MyPlaylist chill = realm.copyToRealm(playlist("Chill"));
        chill.getTracks().add(track(1, "Fade"));
        chill.getTracks().add(track(2, "Spectre"));
        // Gym reuses track 2, so after the restart it must point at the same stored track as the
        // second entry of Chill.
        realm.copyToRealm(playlist("Gym")).getTracks().add(track(2, "Spectre"));
        realm.commitTransaction();
        realm.beginTransaction();
        // This transaction is never committed, so Uncommitted must not be among the playlists read
        // after the restart.
        realm.copyToRealm(playlist("Uncommitted"));

        ((NcsApplication) RuntimeEnvironment.getApplication()).onCreate();

        // The controller is fetched again after onCreate, so the reads go through whatever the
        // application set up on that run.
        RealmController store = RealmController.getInstance();
        // Only Chill and Gym: the playlist from the open transaction is absent.
        assertEquals(2, store.getPlaylists().size());
        MyPlaylist read = store.getPlaylist("Chill");
        assertEquals("Spectre NCS", read.getTracks().get(1).getTitle() + " "
                + read.getTracks().get(1).getUser().getUsername());
        // The shared track is still a single stored object after the restart, and only tracks 1
        // and 2 exist.
        assertSame(read.getTracks().get(1), store.getPlaylist("Gym").getTracks().first());
        assertEquals(2, store.getRealm().where(Track.class).findAll().size());
    }
}
