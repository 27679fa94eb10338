/*
 * Receives a chosen popup menu item and the adapter position of its row.
 */
package com.dalteno.ncsmusic.adapter;

import android.view.MenuItem;

public interface OnMenuItemClick {
    void onMenuItemClick(MenuItem menuItem, int position);
}
