/*
 * Binds PlaylistDetailActivity's cover, track list, floating play button, two title texts and
 * collapsing toolbar to the layout, and sends taps on the button to fabClick(). The button's view
 * is also kept here so unbind() can remove its listener after nulling the activity's fields.
 * unbind() throws if it is called a second time.
 */
package com.dalteno.ncsmusic.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalteno.ncsmusic.R;

public class PlaylistDetailActivity_ViewBinding implements Unbinder {
  private PlaylistDetailActivity target;

  private View fabPlayView;

  @UiThread
  public PlaylistDetailActivity_ViewBinding(PlaylistDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PlaylistDetailActivity_ViewBinding(final PlaylistDetailActivity target, View source) {
    this.target = target;

    View view;
    target.imgCover = Utils.findRequiredViewAsType(source, R.id.playlist_cover, "field 'imgCover'", ImageView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.playlist_list_song, "field 'recyclerView'", RecyclerView.class);
    // The button is found once and then cast, so the field and the listener share one view. For a
    // missing id the message names both the field and the method.
    view = Utils.findRequiredView(source, R.id.fab, "field 'fabPlay' and method 'fabClick'");
    target.fabPlay = Utils.castView(view, R.id.fab, "field 'fabPlay'", FloatingActionButton.class);
    fabPlayView = view;
    // Debouncing drops a quick second tap, so a double tap starts playback once. The clicked view
    // is passed on as fabClick's argument.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fabClick(p0);
      }
    });
    target.tvFirstTitle = Utils.findRequiredViewAsType(source, R.id.tv_title_frst, "field 'tvFirstTitle'", TextView.class);
    target.tvSecondTitle = Utils.findRequiredViewAsType(source, R.id.tv_title_sec, "field 'tvSecondTitle'", TextView.class);
    target.collapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.toolbar_layout, "field 'collapsingToolbarLayout'", CollapsingToolbarLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlaylistDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgCover = null;
    target.recyclerView = null;
    target.fabPlay = null;
    target.tvFirstTitle = null;
    target.tvSecondTitle = null;
    target.collapsingToolbarLayout = null;

    // Detaching the listener keeps a later tap from calling fabClick() after the activity's fields
    // are null.
    fabPlayView.setOnClickListener(null);
    fabPlayView = null;
  }
}
