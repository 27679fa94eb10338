/*
 * Connects a TrackAdapter.SongHolder to its row views. The constructor finds the artwork, the menu
 * button and five text views by id and assigns them to the holder. unbind clears those fields and
 * releases the holder, and a second unbind throws IllegalStateException.
 */
package com.dalteno.ncsmusic.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalteno.ncsmusic.R;

public class TrackAdapter$SongHolder_ViewBinding implements Unbinder {
  private TrackAdapter.SongHolder target;

  @UiThread
  public TrackAdapter$SongHolder_ViewBinding(TrackAdapter.SongHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when an id is missing or its view is not of the expected
    // class, naming the quoted field, so a layout change fails as soon as a row is created.
    target.imgThumbnail = Utils.findRequiredViewAsType(source, R.id.iv_artwork, "field 'imgThumbnail'", ImageView.class);
    target.imgPopup = Utils.findRequiredViewAsType(source, R.id.ib_menu, "field 'imgPopup'", ImageButton.class);
    target.textViewSongName = Utils.findRequiredViewAsType(source, R.id.tv_track_name, "field 'textViewSongName'", TextView.class);
    target.textViewArtist = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'textViewArtist'", TextView.class);
    target.textViewDuration = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'textViewDuration'", TextView.class);
    target.countFavoriting = Utils.findRequiredViewAsType(source, R.id.tv_likes_count, "field 'countFavoriting'", TextView.class);
    target.countPlay = Utils.findRequiredViewAsType(source, R.id.tv_play_count, "field 'countPlay'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TrackAdapter.SongHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so the guard above rejects any later call.
    this.target = null;

    target.imgThumbnail = null;
    target.imgPopup = null;
    target.textViewSongName = null;
    target.textViewArtist = null;
    target.textViewDuration = null;
    target.countFavoriting = null;
    target.countPlay = null;
  }
}
