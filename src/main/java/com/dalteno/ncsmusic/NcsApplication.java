/*
 * Sets up the app process at startup. It sets the default Realm database configuration, keeps a
 * static reference to itself, and offers a check for an active network connection.
 */
package com.dalteno.ncsmusic;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import timber.log.Timber;

public class NcsApplication extends Application {
	private static NcsApplication instance;

	/**
	 * Returns null until onCreate has run, so callers must only use it after the application is
	 * created.
	 */
	public static NcsApplication getInstance() {
		return instance;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		setConfigRealm();
		instance = this;
		Timber.i("Creating our Application");
	}

	private void setConfigRealm() {
		// The Realm file will be located in Context.getFilesDir() with name "default.realm"
		Realm.init(this);
		// With schema version 0 and deleteRealmIfMigrationNeeded, a schema change with no
		// migration deletes the stored Realm file and its data.
		RealmConfiguration config = new RealmConfiguration.Builder()
				.name("default.realm")
				.schemaVersion(0)
				.deleteRealmIfMigrationNeeded()
				.build();
		Realm.setDefaultConfiguration(config);
	}

	public static boolean hasNetwork(){
		// This throws a NullPointerException if called before onCreate has set instance.
		return instance.checkIfHasNetwork();
	}

	public boolean checkIfHasNetwork() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network, so that case returns
		// false, as does a network that is not yet connected.
		return networkInfo != null && networkInfo.isConnected();
	}
}
