package com.dalteno.ncsmusic.soundcloud;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the SoundCloud API client. The API address is the system property "ncs.api.url".
 */
public class SoundCloud {

    public static SoundCloudAPI provideSoundCloudService() {
        // The fragments show "Internet slow" for a timeout "after 10000ms".
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .build();
        // Callbacks are delivered on the main thread, as Retrofit does on Android.
        final Handler handler = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("ncs.api.url", "https://api.soundcloud.com/"))
                .client(client)
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        handler.post(command);
                    }
                })
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(SoundCloudAPI.class);
    }
}
