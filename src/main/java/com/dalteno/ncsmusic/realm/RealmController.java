package com.dalteno.ncsmusic.realm;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.dalteno.ncsmusic.model.MyPlaylist;

import io.realm.Realm;
import io.realm.RealmResults;

/**
 * One place for the screens to reach the stored playlists. The realm is the default one that
 * NcsApplication configures.
 */
public class RealmController {

    private static RealmController instance;

    public static RealmController with(Activity activity) {
        return getInstance();
    }

    public static RealmController with(Fragment fragment) {
        return getInstance();
    }

    public static RealmController getInstance() {
        if (instance == null) {
            instance = new RealmController();
        }
        return instance;
    }

    public Realm getRealm() {
        return Realm.getDefaultInstance();
    }

    public void refresh() {
        getRealm().refresh();
    }

    /**
     * Every stored playlist, in the order they were stored. The results follow later changes.
     */
    public RealmResults<MyPlaylist> getPlaylists() {
        return getRealm().where(MyPlaylist.class).findAll();
    }

    /**
     * The stored playlist with this name, or null if there is none.
     */
    public MyPlaylist getPlaylist(String name) {
        return getRealm().where(MyPlaylist.class).equalTo("name", name).findFirst();
    }
}
