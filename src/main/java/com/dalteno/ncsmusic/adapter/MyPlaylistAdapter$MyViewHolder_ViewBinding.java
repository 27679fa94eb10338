/*
 * Connects a MyPlaylistAdapter.MyViewHolder to its row layout. The constructor looks up the title,
 * count, cover and overflow views by id and stores them in the holder's fields. unbind sets those
 * fields back to null. The binding keeps the holder as its target until unbind, which may run only
 * once.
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

public class MyPlaylistAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private MyPlaylistAdapter.MyViewHolder target;

  @UiThread
  public MyPlaylistAdapter$MyViewHolder_ViewBinding(MyPlaylistAdapter.MyViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view is not of the given class, and the quoted
    // field name appears in that error.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.count = Utils.findRequiredViewAsType(source, R.id.count, "field 'count'", TextView.class);
    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.playlist_cover, "field 'thumbnail'", ImageView.class);
    target.overflow = Utils.findRequiredViewAsType(source, R.id.overflow, "field 'overflow'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyPlaylistAdapter.MyViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.count = null;
    target.thumbnail = null;
    target.overflow = null;
  }
}
