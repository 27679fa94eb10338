/*
 * Binds PlayerActivity's playback controls and display views to a layout, and routes taps on six
 * controls to the activity's previous, next, play, pause, shuffle and repeat methods. For each
 * clickable control the constructor finds the view, stores it on the activity, keeps it here too
 * and installs a debouncing listener. unbind() then nulls the activity's fields and detaches those
 * six listeners. Construction must happen after the content view is set, and unbind() may run only
 * once per binding.
 */
package com.dalteno.ncsmusic.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalteno.ncsmusic.R;

public class PlayerActivity_ViewBinding implements Unbinder {
  private PlayerActivity target;

  /**
   * Each of these fields keeps a clickable view so unbind() can still remove its listener after
   * the target's fields are nulled.
   */
  private View btnPreviousView;

  private View btnNextView;

  private View btnPlayView;

  private View btnPauseView;

  private View imgShuffleView;

  private View imgRepeatView;

  @UiThread
  public PlayerActivity_ViewBinding(PlayerActivity target) {
    // Uses the window's decor view as the search root, so any view in the activity's hierarchy can
    // match.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PlayerActivity_ViewBinding(final PlayerActivity target, View source) {
    this.target = target;

    View view;
    // A clickable view is looked up once and then cast, so one view object backs both the field
    // and the listener. The message names both the field and the method, so a missing id reports
    // everything that depended on it.
    view = Utils.findRequiredView(source, R.id.btn_player_previous, "field 'btnPrevious' and method 'previous'");
    target.btnPrevious = Utils.castView(view, R.id.btn_player_previous, "field 'btnPrevious'", Button.class);
    btnPreviousView = view;
    // A debouncing listener drops a click that comes in quick succession after another, so a
    // double tap calls previous() once. The listener calls the activity held by the final
    // parameter rather than this.target, so it keeps firing until unbind() detaches it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.previous();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_player_next, "field 'btnNext' and method 'next'");
    target.btnNext = Utils.castView(view, R.id.btn_player_next, "field 'btnNext'", Button.class);
    btnNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.next();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_player_play, "field 'btnPlay' and method 'play'");
    target.btnPlay = Utils.castView(view, R.id.btn_player_play, "field 'btnPlay'", Button.class);
    btnPlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.play();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_player_pause, "field 'btnPause' and method 'pause'");
    target.btnPause = Utils.castView(view, R.id.btn_player_pause, "field 'btnPause'", Button.class);
    btnPauseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pause();
      }
    });
    // imgLoading only shows state, so it gets a typed lookup and no listener.
    target.imgLoading = Utils.findRequiredViewAsType(source, R.id.img_loading, "field 'imgLoading'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_shuffle, "field 'imgShuffle' and method 'shuffle'");
    target.imgShuffle = Utils.castView(view, R.id.btn_shuffle, "field 'imgShuffle'", ImageView.class);
    imgShuffleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shuffle();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_repeat, "field 'imgRepeat' and method 'repeat'");
    target.imgRepeat = Utils.castView(view, R.id.btn_repeat, "field 'imgRepeat'", ImageView.class);
    imgRepeatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.repeat();
      }
    });
    // The field named seekBar is bound to the progressBar id and must be a SeekBar there; a plain
    // ProgressBar under that id would fail the type check.
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'seekBar'", SeekBar.class);
    target.imgDisc = Utils.findRequiredViewAsType(source, R.id.image_disc, "field 'imgDisc'", ImageView.class);
    target.background = Utils.findRequiredViewAsType(source, R.id.background, "field 'background'", ImageView.class);
    target.loadingBar = Utils.findRequiredViewAsType(source, R.id.loading_bar, "field 'loadingBar'", ProgressBar.class);
    target.tvStartTime = Utils.findRequiredViewAsType(source, R.id.tv_start_time, "field 'tvStartTime'", TextView.class);
    target.tvDuration = Utils.findRequiredViewAsType(source, R.id.tv_end_time, "field 'tvDuration'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_song_name, "field 'tvTitle'", TextView.class);
    target.tvArtist = Utils.findRequiredViewAsType(source, R.id.tv_artist_name, "field 'tvArtist'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlayerActivity target = this.target;
    // Because target is cleared first, a second unbind() throws here, before it reaches the
    // listener views below that were already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnPrevious = null;
    target.btnNext = null;
    target.btnPlay = null;
    target.btnPause = null;
    target.imgLoading = null;
    target.imgShuffle = null;
    target.imgRepeat = null;
    target.seekBar = null;
    target.imgDisc = null;
    target.background = null;
    target.loadingBar = null;
    target.tvStartTime = null;
    target.tvDuration = null;
    target.tvTitle = null;
    target.tvArtist = null;

    // Detaching each listener stops a late tap from calling into an activity whose fields are now
    // null. Dropping the view references lets the hierarchy be collected.
    btnPreviousView.setOnClickListener(null);
    btnPreviousView = null;
    btnNextView.setOnClickListener(null);
    btnNextView = null;
    btnPlayView.setOnClickListener(null);
    btnPlayView = null;
    btnPauseView.setOnClickListener(null);
    btnPauseView = null;
    imgShuffleView.setOnClickListener(null);
    imgShuffleView = null;
    imgRepeatView.setOnClickListener(null);
    imgRepeatView = null;
  }
}
