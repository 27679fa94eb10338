/*
 * Receives a tap on a list row together with that row's position.
 */
package com.dalteno.ncsmusic.adapter;

import android.view.View;

public interface OnTrackClickListener {
    void onItemClick(View v, int position);
}
