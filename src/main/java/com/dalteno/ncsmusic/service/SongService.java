/*
 * Runs music playback as a started, foreground Android service. It streams the track at
 * ITEM_SELECTED in the shared SONGS_LIST through one MediaPlayer, shows a custom notification with
 * transport buttons, and reports progress and load state over LocalBroadcastManager. Commands
 * arrive as local broadcasts and the receiver field dispatches them to play, pause, next or
 * previous, delete, seeking and the progress poller. playTrack hands each track to a dedicated
 * Looper thread, where playAudioFromUrl resets the player and calls prepareAsync; the player's
 * listeners then set the static IS_PLAY and IS_LOADED flags, rebuild the notification and advance
 * the list when a track ends. Callers must fill SONGS_LIST and set ITEM_SELECTED before starting
 * or messaging the service, and isPausedByUser keeps a user's pause from being undone by an audio
 * focus gain.
 */
package com.dalteno.ncsmusic.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dalteno.ncsmusic.R;
import com.dalteno.ncsmusic.activity.PlayerActivity;
import com.dalteno.ncsmusic.controls.Controls;
import com.dalteno.ncsmusic.model.Track;
import com.dalteno.ncsmusic.receiver.NotificationBroadcast;
import com.dalteno.ncsmusic.util.AlbumArtCache;
import com.dalteno.ncsmusic.util.LogHelper;
import com.dalteno.ncsmusic.util.UtilFunctions;

import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

import static com.dalteno.ncsmusic.util.PlayerConstants.IS_LOADED;
import static com.dalteno.ncsmusic.util.PlayerConstants.IS_PLAY;
import static com.dalteno.ncsmusic.util.PlayerConstants.IS_REPEAT;
import static com.dalteno.ncsmusic.util.PlayerConstants.IS_SHUFFLE;
import static com.dalteno.ncsmusic.util.PlayerConstants.ITEM_SELECTED;
import static com.dalteno.ncsmusic.util.PlayerConstants.SONGS_LIST;

/**
 * Implements OnAudioFocusChangeListener because this same instance is passed to requestAudioFocus
 * in onCreate and UpdateMetadata, so it receives the focus changes.
 */
public class SongService extends Service implements AudioManager.OnAudioFocusChangeListener {
    /**
     * The receiver registers for NOTIFY_PLAY, NOTIFY_PAUSE, NOTIFY_PREVIOUS, NOTIFY_NEXT,
     * NOTIFY_DELETE and NOTIFY_SEEKBAR; the service itself sends NOTIFY_UPDATE_DURATION and
     * NOTIFY_LOADING outward.
     */
    public static final String NOTIFY_PLAY = "com.dalteno.ncsmusic.play";
    public static final String NOTIFY_DELETE = "com.dalteno.ncsmusic.delete";
    public static final String NOTIFY_PAUSE = "com.dalteno.ncsmusic.pause";
    public static final String NOTIFY_PREVIOUS = "com.dalteno.ncsmusic.previous";
    public static final String NOTIFY_NEXT = "com.dalteno.ncsmusic.next";
    public static final String NOTIFY_UPDATE_DURATION = "com.dalteno.ncsmusic.duration";
    public static final String NOTIFY_LOADING = "com.dalteno.ncsmusic.loading";
    public static final String NOTIFY_SEEKBAR = "com.dalteno.ncsmusic.seekbar";
    public static final String NOTIFY_UPDATE_UI = "com.dalteno.ncsmusic.updateUI";

    /**
     * Bound to the playback thread's Looper once that thread runs. It stays null until the first
     * playTrack call, and onDestroy quits its looper.
     */
    Handler handlerPlaying;
    private Context mContext;
    private static Timer timer;
    private Thread threadUpdateProgress;
    /**
     * The one player reused for every track: playAudioFromUrl resets it rather than replacing it.
     * onDestroy releases it and sets it to null, and the progress loop and seek handling check for
     * that null.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Static, and set in onCreate from UtilFunctions. newNotification touches bigContentView only
     * when this is true; lockscreen metadata and states are pushed only when
     * isSupportLockscreenControl is true.
     */
    private static boolean isBigNotification = false;
    private static boolean isSupportLockscreenControl = false;

    private final String TAG = "SongService";
    /**
     * Kept fixed so that each startForeground call replaces the single notification instead of
     * adding another.
     */
    int NOTIFICATION_ID = 1111;

    public SongService() {
    }

    @Override
    public void onCreate() {
        initMediaPlayer();
        mContext = this;
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        //Request audio focus
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        isBigNotification = UtilFunctions.currentVersionSupportBigNotification();
        isSupportLockscreenControl = UtilFunctions.currentVersionSupportLockScreenControls();
        timer = new Timer();
        // Registered once per service instance and unregistered in onDestroy, so commands are
        // handled only while the service exists.
        registerBroadcastService();

        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start plays the track at ITEM_SELECTED from its beginning. An index outside
        // SONGS_LIST, which includes any index into an empty list, throws
        // IndexOutOfBoundsException and the service stops itself.
        try {
            Log.d(TAG, "Index: " + ITEM_SELECTED);
            Log.d(TAG, "Size: " + SONGS_LIST.size());
            Track track = SONGS_LIST.get(ITEM_SELECTED);
            // The remote client is registered before playTrack so that onPrepared can push
            // metadata and the playing state to it.
            if (isSupportLockscreenControl)
                RegisterRemoteClient();

            playTrack(track);
            // The notification is posted at once so the service becomes foreground; onPrepared
            // rebuilds it when the stream is ready.
            newNotification();
        } catch (IndexOutOfBoundsException e) {
            Log.e("AAA", "onStartCommand throwIndexOutOfBoundsException\n" + e.toString());
            stopSelf();
        } catch (Exception e) {
            Log.e("AAA", "Exception");
            e.printStackTrace();
            stopSelf();
        }

        // START_STICKY asks the system to recreate the service after it is killed. The restart may
        // bring a null intent, which does no harm because the intent is never read here.
        return START_STICKY;
    }

    private void registerBroadcastService() {
        IntentFilter intentFilter = new IntentFilter(NOTIFY_PLAY);
        intentFilter.addAction(NOTIFY_PAUSE);
        intentFilter.addAction(NOTIFY_NEXT);
        intentFilter.addAction(NOTIFY_PREVIOUS);
        intentFilter.addAction(NOTIFY_DELETE);
        intentFilter.addAction(NOTIFY_SEEKBAR);
        // A raw action string rather than a constant; its boolean extra of the same name switches
        // the progress poller on or off.
        intentFilter.addAction("start_update_progress");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    /**
     * Created on the main thread, so this self-rescheduling loop runs there. Each message reports
     * position, the last buffering percentage and duration, then queues the next message 500 ms
     * later, about two updates a second, until updateProgress(false) removes it or the player is
     * null.
     */
    private final Handler mUpdateProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mMediaPlayer != null) {
                long currentPos = mMediaPlayer.getCurrentPosition();
                sendDuration(currentPos, buffering, mMediaPlayer.getDuration());
                sendEmptyMessageDelayed(0, 500);
            } else {
                removeMessages(0);
            }
        }
    };

    /**
     * True queues an immediate message, which starts the loop; false removes every pending what-0
     * message, which ends it.
     */
    private void updateProgress(boolean isPlay) {
        if (isPlay)
            mUpdateProgressHandler.sendEmptyMessage(0);
        else
            mUpdateProgressHandler.removeMessages(0);
    }

    /**
     * Clears the shared flags and broadcasts load-complete false before stopping, so the UI sees
     * the stopped state. stopSelf then leads to onDestroy, which releases the player and removes
     * the notification.
     */
    private void notifyDelete() {
        IS_PLAY = false;
        IS_LOADED = false;
        sendLoadComplete(false);
        sendStopToMain();

        stopSelf();
    }

    /**
     * Uses the bare action "Stop player", so receivers must register that exact string.
     */
    private void sendStopToMain() {
        Intent intent = new Intent("Stop player");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Plays whatever ITEM_SELECTED already points to and never changes the index, so the caller
     * must move it first, as onCompletion does. A null list or bad index is logged and playback is
     * left as it was.
     */
    private void notifyNextPrevious() {
        try {
            Track track = SONGS_LIST.get(ITEM_SELECTED);
            playTrack(track);

        } catch (NullPointerException e) {
            Log.e(TAG, "notifyNextPrevious Null Pointer: \n" + e.toString());
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "notifyNextPrevious IndexOutOfBoundsException: \n" + e.toString());
        }
    }

    /**
     * Set by notifyPause and cleared on resume and in onPrepared. onAudioFocusChange reads it on
     * focus gain so that a track the user paused is not resumed.
     */
    boolean isPausedByUser = false;

    /**
     * IS_PLAY is cleared before newNotification so the rebuilt notification shows the play button
     * and hides pause.
     */
    private void notifyPause() {
        IS_PLAY = false;
        isPausedByUser = true;
        if (isSupportLockscreenControl && remoteControlClient != null)
            remoteControlClient.setPlaybackState(
                    RemoteControlClient.PLAYSTATE_PAUSED);
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }

        // Update lại notification -> trùng NOTIFICATION_ID -> tạo mới
        newNotification();
        // Passing false keeps the paused notification visible but drops foreground status while
        // nothing plays.
        stopForeground(false);
        sendLoadComplete(false);
    }

    /**
     * With play true and an existing player, playback resumes from the current position. With play
     * false, or with no player, the selected track restarts from its stream, prepares again and
     * ends up in onPrepared.
     */
    private void notifyPlay(boolean play) {
        if (isSupportLockscreenControl && remoteControlClient != null)
            remoteControlClient.setPlaybackState(
                    RemoteControlClient.PLAYSTATE_PLAYING);
        if (play) {
            if (mMediaPlayer != null) {
                mMediaPlayer.start();
                IS_PLAY = true;
                isPausedByUser = false;

                // Update notification
                newNotification();
                sendLoadComplete(true);
            } else {
                Track track = SONGS_LIST.get(ITEM_SELECTED);
                playTrack(track);
            }
        } else {
            Track track = SONGS_LIST.get(ITEM_SELECTED);
            playTrack(track);
        }
    }

    /**
     * Sends position, buffering percentage and duration together in one NOTIFY_UPDATE_DURATION
     * broadcast under the keys current, buffer and duration.
     */
    private void sendDuration(long currentPos, int bufferingPos, long duration) {
        Intent intent = new Intent(NOTIFY_UPDATE_DURATION);
        intent.putExtra("duration", duration);
        intent.putExtra("buffer", bufferingPos);
        intent.putExtra("current", currentPos);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * The boolean travels under the key NOTIFY_LOADING itself. False goes out when a load starts,
     * fails or is stopped, and true once playback is ready.
     */
    private void sendLoadComplete(boolean complete) {
        Intent intent = new Intent(NOTIFY_LOADING);
        intent.putExtra(NOTIFY_LOADING, complete);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Rebuilds the whole notification from the current track and IS_PLAY on every call. Callers
     * must set IS_PLAY first, because it decides which of the play and pause buttons is shown.
     */
    @SuppressLint("NewApi")
    private void newNotification() {
        Track track = SONGS_LIST.get(ITEM_SELECTED);
        String songName = track.getTitle();
        String albumName = track.getUser().getUsername();

        // CLEAR_TOP together with SINGLE_TOP brings an existing PlayerActivity forward when the
        // notification is tapped, instead of stacking a new one.
        Intent playIntent = new Intent(this, PlayerActivity.class);
        playIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                playIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        final RemoteViews smallViews = new RemoteViews(
                getApplicationContext().getPackageName(),
                R.layout.custom_notification);

        final RemoteViews bigViews = new RemoteViews(
                getApplicationContext().getPackageName(),
                R.layout.big_notification);

        String notifyChannel;

        // Channels exist only from Android O. On older versions NotificationCompat ignores the
        // channel id, so the fixed string has no effect there.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            notifyChannel = createNotificationChannel(mContext, "NCSService", "NCS Service");
        } else {
            notifyChannel = "1234";
        }
        final Notification notification = new NotificationCompat.Builder(mContext, notifyChannel)
                .setSmallIcon(R.drawable.ic_music)
                .setContentTitle(songName)
                .setContentIntent(pendingIntent)
                .build();

        // Set Listener
        setListeners(smallViews);
        setListeners(bigViews);

        // The custom RemoteViews replace the builder's default layout; bigContentView is set only
        // when expanded notifications are supported.
        notification.contentView = smallViews;
        if (isBigNotification) {
            notification.bigContentView = bigViews;
        }

        Bitmap bitmap;

        // A cached image is used when AlbumArtCache has one. On a cache miss, the fetch callback
        // sets the bitmap on both layouts later, while the code below sets the still-null bitmap
        // for now. A track without an artwork URL gets the bundled default_thumb.
        if (track.getArtworkURL() != null) {
            bitmap = AlbumArtCache.getInstance().getBigImage(track.getArtworkURL());
            if (bitmap == null) {
                AlbumArtCache.getInstance().fetch(track.getArtworkURL(), new AlbumArtCache.FetchListener() {
                    @Override
                    public void onFetched(String artUrl, Bitmap bitmap, Bitmap icon) {
                        LogHelper.d(TAG, "fetchBitmapFromURLAsync: set bitmap to ", artUrl);
                        notification.contentView.setImageViewBitmap(R.id.imageViewAlbumArt, bitmap);
                        if (isBigNotification) {
                            notification.bigContentView.setImageViewBitmap(R.id.imageViewAlbumArt, bitmap);
                        }
                    }
                });
            }
        } else {
            bitmap = BitmapFactory.decodeResource(
                    getResources(), R.drawable.default_thumb);
        }
        notification.contentView.setImageViewBitmap(R.id.imageViewAlbumArt, bitmap);
        if (isBigNotification) {
            notification.bigContentView.setImageViewBitmap(R.id.imageViewAlbumArt, bitmap);
        }

        // IS_PLAY decides which button is visible: paused shows play and playing shows pause, in
        // both layouts when the big one is used.
        if (!IS_PLAY) {
            notification.contentView.setViewVisibility(R.id.btn_player_pause,
                    View.GONE);
            notification.contentView.setViewVisibility(R.id.btn_player_play,
                    View.VISIBLE);
            // If current Android Version support Big Notification Layout --> apply Visibility to BIG Layout Views
            if (isBigNotification) {
                notification.bigContentView.setViewVisibility(R.id.btn_player_pause,
                        View.GONE);
                notification.bigContentView.setViewVisibility(R.id.btn_player_play,
                        View.VISIBLE);
            }
        } else {
            notification.contentView.setViewVisibility(R.id.btn_player_pause,
                    View.VISIBLE);
            notification.contentView.setViewVisibility(R.id.btn_player_play,
                    View.GONE);
            // If current Android Version support Big Notification Layout --> apply Visibility to BIG Layout Views
            if (isBigNotification) {
                notification.bigContentView.setViewVisibility(R.id.btn_player_pause,
                        View.VISIBLE);
                notification.bigContentView.setViewVisibility(R.id.btn_player_play,
                        View.GONE);
            }
        }
        notification.contentView.setTextViewText(R.id.textSongName, songName);
        notification.contentView.setTextViewText(R.id.textAlbumName, albumName);

        // If current Android Version support Big Notification Layout --> apply texts to BIG Layout Views
        if (isBigNotification) {
            notification.bigContentView.setTextViewText(R.id.textSongName, songName);
            notification.bigContentView.setTextViewText(R.id.textAlbumName, albumName);
        }

        // FLAG_ONGOING_EVENT keeps the user from swiping the notification away while it is posted.
        notification.flags |= (Notification.FLAG_ONGOING_EVENT);
        startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * All five PendingIntents share request code 0 but have different actions, and PendingIntent
     * matching compares actions, so each stays distinct. FLAG_UPDATE_CURRENT lets every rebuild
     * reuse them. Each button fires its NOTIFY_ action as a plain broadcast with no extras.
     */
    public void setListeners(RemoteViews view) {
        Intent previous = new Intent(NOTIFY_PREVIOUS);
        Intent delete = new Intent(NOTIFY_DELETE);
        Intent pause = new Intent(NOTIFY_PAUSE);
        Intent next = new Intent(NOTIFY_NEXT);
        Intent play = new Intent(NOTIFY_PLAY);

        PendingIntent pPrevious = PendingIntent.getBroadcast(
                getApplicationContext(), 0, previous,
                PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnPrevious, pPrevious);

        PendingIntent pDelete = PendingIntent.getBroadcast(
                getApplicationContext(), 0, delete,
                PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnDelete, pDelete);

        PendingIntent pPause = PendingIntent.getBroadcast(
                getApplicationContext(), 0, pause,
                PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btn_player_pause, pPause);

        PendingIntent pNext = PendingIntent.getBroadcast(
                getApplicationContext(), 0, next,
                PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btn_player_next, pNext);

        PendingIntent pPlay = PendingIntent.getBroadcast(
                getApplicationContext(), 0, play,
                PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btn_player_play, pPlay);
    }

    /**
     * Binding is not supported; clients drive the service through startService and local
     * broadcasts.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onDestroy() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying())
                mMediaPlayer.stop();

            mMediaPlayer.release();
            // Setting the field to null makes the progress loop stop at its next message and makes
            // a later playAudioFromUrl build a fresh player.
            mMediaPlayer = null;

        }
        // Quitting the looper lets the playback thread leave Looper.loop and finish.
        if (handlerPlaying != null)
            handlerPlaying.getLooper().quit();
        timer.cancel();
        //Unregister broadcast receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);

        //Abandon audio focus
        audioManager.abandonAudioFocus(this);
        stopForeground(true);

        super.onDestroy();
    }

    /**
     * Chooses the message by checking extra for a timeout first, then what for server death or an
     * unknown error. Any other combination keeps the sentinel "Buffer" and shows no toast.
     * Returning true marks the error as handled, so MediaPlayer does not go on to call
     * onCompletion and advance the list.
     */
    private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Timber.e("onError: what: %d, extra: %d", what, extra);
            String errorMsg = "Buffer";
            IS_PLAY = false;
            IS_LOADED = false;
            if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
                errorMsg = "Time out error";

            } else if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                errorMsg = "Server die";

            } else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                errorMsg = "Error connect to server. Try again";

            }

            if (!errorMsg.equals("Buffer"))
                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
            sendLoadComplete(false);

            return true;
        }
    };

    /**
     * The flags are set and the notification rebuilt before start, so the notification already
     * shows the pause button. Exceptions are logged so that a failure here does not escape the
     * callback.
     */
    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            try {
                Timber.d("onPrepared");
                IS_PLAY = true;
                IS_LOADED = true;
                isPausedByUser = false;
                if (isSupportLockscreenControl) {
                    UpdateMetadata();
                    if (remoteControlClient != null)
                        remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                }

                newNotification();
                sendLoadComplete(true);
                mp.start();
            } catch (Exception e) {
                Timber.e(e, "onPrepared: %s", e.toString());
            }
        }
    };

    /**
     * A seek started by NOTIFY_SEEKBAR ends here, and listeners are told that loading is complete
     * again.
     */
    private MediaPlayer.OnSeekCompleteListener onSeekCompleteListener =
            new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            try {
                Timber.d("OnSeekCompleteListener");
                IS_LOADED = true;
                sendLoadComplete(true);
            } catch (Exception e) {
            }
        }
    };

    private MediaPlayer.OnCompletionListener onCompletionListener
            = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            Timber.d("onCompletion");
            // Repeat, as the toggle shows it when the track ends, plays it again from its start.
            if (IS_REPEAT) {
                mediaPlayer.start();
                return;
            }
            if (IS_SHUFFLE) {
                Random random = new Random();
                // max - min + 1 equals the list size, so for 5 tracks nextInt(5) yields 0 to 4,
                // and it may pick the current track again. This branch and the one below need at
                // least one track in the list.
                int max = SONGS_LIST.size() - 1;
                int min = 0;
                ITEM_SELECTED = random.nextInt(max - min + 1) + min;
            } else {
                // Wraps past the end: index 4 in a list of 5 becomes (4 + 1) % 5 = 0.
                ITEM_SELECTED = (ITEM_SELECTED + 1) % SONGS_LIST.size();
            }
            notifyNextPrevious();
        }
    };

    /**
     * Holds the last buffering percentage, 0 to 100, from onBufferingUpdate; the progress loop
     * reads it.
     */
    int buffering = 0;
    private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener
            = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
            Timber.d("Buffer: %d", percent);
            buffering = percent;
        }
    };

    /**
     * The first call starts a thread that prepares a Looper, creates handlerPlaying on it and
     * posts the first load before it loops. Later calls post to that handler, so loads run one
     * after another on that thread and not on the main thread.
     */
    private void playTrack(final Track track) {
        try {
            if (handlerPlaying == null) {
                // Tạo thread audio riêng có Looper
                thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        handlerPlaying = new Handler();
                        // The post happens after the handler exists, so the first load runs as
                        // soon as Looper.loop starts.
                        handlerPlaying.post(playAudioFromUrl(track));
                        Looper.loop();
                    }
                });

                thread.start();
            } else {
                handlerPlaying.post(playAudioFromUrl(track));
            }
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "Error IndexOutOfBoundsException: " + e.toString());
            stopSelf();
        }
    }

    Thread thread;

    /**
     * reset puts a reused player back in the idle state that setDataSource requires, and a missing
     * player is rebuilt with all its listeners. prepareAsync returns at once, and onPrepared or
     * onError reports the outcome.
     */
    private Runnable playAudioFromUrl(final Track track) {
        return new Runnable() {
            @Override
            public void run() {
                if (mMediaPlayer != null) {
                    mMediaPlayer.reset();
                } else {
                    initMediaPlayer();
                }
                IS_LOADED = false;
                sendLoadComplete(false);
                // Showing a Toast works on this thread because it has prepared its own Looper.
                Toast.makeText(mContext, "Start streaming ...",
                        Toast.LENGTH_SHORT).show();
                try {
                    String streamUrl = track.getStreamURL();
                    mMediaPlayer.setDataSource(streamUrl);
                    mMediaPlayer.prepareAsync();
                } catch (IllegalStateException | StringIndexOutOfBoundsException e) {
                    Log.e(TAG, "playAudioFromUrl IllegalStateException: " + e.toString());
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.e(TAG, "run: ", e);
                    Timber.e(e, "playAudioFromUrl: %s ", e.toString());
                }
            }
        };
    }

    /**
     * Every player gets all five listeners, so the shared flags and broadcasts stay in step
     * whichever path created the player.
     */
    private void initMediaPlayer() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnCompletionListener(onCompletionListener);
        mMediaPlayer.setOnSeekCompleteListener(onSeekCompleteListener);
        mMediaPlayer.setOnPreparedListener(onPreparedListener);
        mMediaPlayer.setOnBufferingUpdateListener(onBufferingUpdateListener);
        mMediaPlayer.setOnErrorListener(onErrorListener);
    }

    AudioManager audioManager;

    private ComponentName remoteComponentName;
    /**
     * Stays null until RegisterRemoteClient creates it, and every user checks it for null first.
     */
    private RemoteControlClient remoteControlClient;

    /**
     * Creates and registers the media button receiver and the remote client only on the first
     * call; the transport flags are applied again on every call. The media button intent targets
     * the component named by NotificationBroadcast. Any exception is ignored, which leaves
     * lockscreen controls unset.
     */
    @SuppressLint("NewApi")
    private void RegisterRemoteClient() {
        remoteComponentName = new ComponentName(getApplicationContext(),
                new NotificationBroadcast().ComponentName());
        try {
            if (remoteControlClient == null) {
                audioManager.registerMediaButtonEventReceiver(remoteComponentName);
                Intent mediaButtonIntent = new Intent(
                        Intent.ACTION_MEDIA_BUTTON);
                mediaButtonIntent.setComponent(remoteComponentName);
                PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(
                        this, 0, mediaButtonIntent, 0);
                remoteControlClient = new RemoteControlClient(
                        mediaPendingIntent);
                audioManager.registerRemoteControlClient(remoteControlClient);
            }
            remoteControlClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY
                    | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
                    | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE
                    | RemoteControlClient.FLAG_KEY_MEDIA_NEXT
                    | RemoteControlClient.FLAG_KEY_MEDIA_STOP
                    | RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS);
        } catch (Exception ex) {

        }
    }

    /**
     * Holds the artwork last chosen for lockscreen metadata; the editor receives a copy of it.
     */
    Bitmap mDummyAlbumArt;

    /**
     * editMetadata(true) starts from empty metadata, so fields from the previous track do not
     * linger. Genre fills the album key and the user's name fills the artist key. Artwork falls
     * back to default_thumb when the track has no URL or the cache has no image yet.
     */
    @SuppressLint("NewApi")
    private void UpdateMetadata() {
        if (remoteControlClient == null)
            return;

        Track track = SONGS_LIST.get(ITEM_SELECTED);
        RemoteControlClient.MetadataEditor metadataEditor =
                remoteControlClient.editMetadata(true);
        metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, track.getGenre());
        metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, track.getUser().getUsername());
        metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, track.getTitle());
        if (track.getArtworkURL() == null) {
            mDummyAlbumArt = BitmapFactory
                    .decodeResource(getResources(),
                            R.drawable.default_thumb);
        } else {
            mDummyAlbumArt = AlbumArtCache.getInstance().getBigImage(track.getArtworkURL());
            if (mDummyAlbumArt == null) {
                // work around for content
                // without albumart
                mDummyAlbumArt = BitmapFactory
                        .decodeResource(getResources(),
                                R.drawable.default_thumb);
            }
        }
        // A copy: apply() recycles the artwork it replaces, which must not be the cache's own.
        metadataEditor.putBitmap(
                RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK,
                mDummyAlbumArt.copy(mDummyAlbumArt.getConfig(), false));
        metadataEditor.apply();

        // Request audio focus for playback
        audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
    }

    // handles audio focus changes
    @Override
    public void onAudioFocusChange(int focusState) {
        try {
            switch (focusState) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    // Resume playback unless the user paused it
                    if (!isPausedByUser) {
                        if (mMediaPlayer != null && !mMediaPlayer.isPlaying())
                            Controls.playControl(mContext, true);
                    }
                    mMediaPlayer.setVolume(1.0f, 1.0f); // Turn it up, also for a later resume
                    Timber.d("AUDIOFOCUS_GAIN");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // Lost focus for a short time, but it's ok to keep playing
                    // at an attenuated level
                    if (mMediaPlayer.isPlaying() && IS_PLAY)
                        mMediaPlayer.setVolume(0.1f, 0.1f);
                    Timber.d("AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // Lost focus for a short time
                    if (IS_PLAY) {
                        notifyPause();
                        // notifyPause marks the pause as the user's, so the flag is cleared again
                        // to let a later AUDIOFOCUS_GAIN resume playback.
                        isPausedByUser = false;
                    }
                    Timber.d("AUDIOFOCUS_LOSS_TRANSIENT");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // Lost focus for an unbounded amount of time. Pause playback
                    if (IS_PLAY) {
                        // As in the transient case, the pause is not counted as the user's, so
                        // regaining focus may resume playback.
                        notifyPause();
                        isPausedByUser = false;
                    }
                    Timber.d("AUDIOFOCUS_LOSS");
                    break;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.e("IllegalStateException", " onAudioFocusChange  " + e.toString());
        }
    }

    /**
     * Runs on the Timer's thread and only posts to handlerDuration, so the player is read on that
     * handler's thread.
     */
    private class MainTask extends TimerTask {
        @Override
        public void run() {
            handlerDuration.sendEmptyMessage(0);
        }
    }


    /**
     * Registered with LocalBroadcastManager, so it sees only broadcasts sent through that manager
     * in this process and runs on the main thread. An IllegalStateException from the player is
     * logged instead of crashing the app.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.d("Pressed: %s", intent.getAction());
            try {
                if (intent.getAction().equals(NOTIFY_PLAY)) {
                    // A missing extra counts as false, and notifyPlay(false) restarts the selected
                    // track rather than resuming it.
                    boolean isPlayNow = intent.getBooleanExtra(NOTIFY_PLAY, false);
                    notifyPlay(isPlayNow);
                } else if (intent.getAction().equals(NOTIFY_PAUSE)) {
                    notifyPause();
                } else if (intent.getAction().equals(NOTIFY_NEXT)
                        || intent.getAction().equals(NOTIFY_PREVIOUS)) {
                    notifyNextPrevious();

                } else if (intent.getAction().equalsIgnoreCase(NOTIFY_DELETE)) {
                    notifyDelete();
                } else if (intent.getAction().equals(NOTIFY_SEEKBAR)) {
                    // position is a percentage: 50 on a 240000 ms track seeks to 50 * 240000 / 100
                    // = 120000 ms. A missing player or a zero duration returns first, because then
                    // there is no length to scale by.
                    int seekPercent = intent.getIntExtra("position", 0);
                    if (mMediaPlayer == null || mMediaPlayer.getDuration() == 0)
                        return;
                    mMediaPlayer.seekTo(
                            seekPercent * mMediaPlayer.getDuration() / 100);

                } else if (intent.getAction().equals("start_update_progress")) {

                    boolean isStart = intent.getBooleanExtra("start_update_progress", false);
                    updateProgress(isStart);
                }

            } catch (IllegalStateException e) {
                Timber.e(e, "IllegalStateException: %s", e.toString());
            }
        }
    };

    /**
     * Turns position into a percentage: for example, 30000 of 120000 ms gives 30000 * 100 / 120000
     * = 25. The zero-duration return comes before the division, and the ArithmeticException catch
     * covers the same case.
     */
    private Handler handlerDuration = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (mMediaPlayer != null) {
                    if (mMediaPlayer.getDuration() == 0) {
                        return;
                    }
                    int mCurrentPosition = mMediaPlayer.getCurrentPosition() * 100
                            / mMediaPlayer.getDuration();

                    sendDuration(mCurrentPosition, mMediaPlayer.getDuration(), mMediaPlayer.getCurrentPosition());
                }
            } catch (IllegalStateException e) {
                Timber.e(e, "IllegalStateException: handlerDuration: %s", e.toString());
            } catch (ArithmeticException e) {
                Timber.e(e, "ArithmeticException: handlerDuration: %s", e.toString());
            }
        }
    };

    /**
     * IMPORTANCE_LOW posts without sound. Creating a channel whose id already exists does not
     * reset the user's settings for it, so calling this on every rebuild keeps the same channel;
     * the id is returned for the builder.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static String createNotificationChannel(Context context, String channelId, String displayName) {
        NotificationChannel chan = new NotificationChannel(channelId, displayName, NotificationManager.IMPORTANCE_LOW);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager service = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        service.createNotificationChannel(chan);
        return channelId;
    }

}
