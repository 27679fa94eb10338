/*
 * Connects MainActivity's view fields to the views of a layout and later releases them, through
 * ButterKnife's Unbinder contract. The one-argument constructor searches the whole window, so it
 * can only find views once the activity's content view is set. The two-argument constructor fills
 * every field, and unbind() clears that same set of fields. No click listeners are attached here,
 * so unbinding only drops references.
 */
package com.dalteno.ncsmusic.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalteno.ncsmusic.R;
import com.dalteno.ncsmusic.uicomponent.CircleImageView;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // Each lookup fails at once with an error naming the field if the id is missing or the view
    // has another type, so a layout change shows up at bind time rather than as a later null.
    target.txtSongName = Utils.findRequiredViewAsType(source, R.id.tv_song_name, "field 'txtSongName'", TextView.class);
    target.txtArtist = Utils.findRequiredViewAsType(source, R.id.txt_artist, "field 'txtArtist'", TextView.class);
    target.btnPause = Utils.findRequiredViewAsType(source, R.id.btn_player_pause, "field 'btnPause'", Button.class);
    target.btnPlay = Utils.findRequiredViewAsType(source, R.id.btn_player_play, "field 'btnPlay'", Button.class);
    target.btnNext = Utils.findRequiredViewAsType(source, R.id.btn_player_next, "field 'btnNext'", Button.class);
    target.btnPrevious = Utils.findRequiredViewAsType(source, R.id.btnPrevious, "field 'btnPrevious'", Button.class);
    target.layoutPlaying = Utils.findRequiredViewAsType(source, R.id.linearLayoutPlayingSong, "field 'layoutPlaying'", LinearLayout.class);
    target.imageViewAlbumArt = Utils.findRequiredViewAsType(source, R.id.imageViewAlbumArt, "field 'imageViewAlbumArt'", CircleImageView.class);
    // viewLine is bound as a plain View with no cast, so any view type under this id is accepted.
    target.viewLine = Utils.findRequiredView(source, R.id.viewLine, "field 'viewLine'");
    target.imgLoading = Utils.findRequiredViewAsType(source, R.id.img_loading, "field 'imgLoading'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // Clearing target before the fields makes a second unbind() throw instead of repeating the
    // work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtSongName = null;
    target.txtArtist = null;
    target.btnPause = null;
    target.btnPlay = null;
    target.btnNext = null;
    target.btnPrevious = null;
    target.layoutPlaying = null;
    target.imageViewAlbumArt = null;
    target.viewLine = null;
    target.imgLoading = null;
  }
}
