/*
 * Connects ListHomeFragment's view fields to the views of its inflated layout and routes
 * retry-button clicks to retry(), then undoes both on unbind. ButterKnife.bind in the fragment's
 * onCreateView creates the binding, and the fragment's onDestroyView calls unbind, after which the
 * fields are null.
 */
package com.dalteno.ncsmusic.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalteno.ncsmusic.R;

public class ListHomeFragment_ViewBinding implements Unbinder {
    private ListHomeFragment target;
    private View btnRetryView;

    /**
     * Looks up each view by id and expected type, failing if the layout lacks it. The retry button
     * is also kept in btnRetryView so unbind can remove its listener.
     */
    @UiThread public ListHomeFragment_ViewBinding(final ListHomeFragment target, View source) {
        this.target = target;
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.lvPosts, "field 'mRecyclerView'", RecyclerView.class);
        target.loadingContent = Utils.findRequiredViewAsType(source, R.id.loading_content, "field 'loadingContent'", ProgressBar.class);
        target.layoutError = Utils.findRequiredViewAsType(source, R.id.layout_error, "field 'layoutError'", LinearLayout.class);
        target.txtError = Utils.findRequiredViewAsType(source, R.id.txt_error, "field 'txtError'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.btn_retry, "field 'btnRetry' and method 'retry'");
        target.btnRetry = Utils.castView(view, R.id.btn_retry, "field 'btnRetry'", Button.class);
        btnRetryView = view;
        // The debouncing listener drops taps that arrive in quick succession, so a burst of taps
        // triggers one retry.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.retry();
            }
        });
    }

    /**
     * Can run only once; a second call throws because target is already null.
     */
    @Override @CallSuper public void unbind() {
        ListHomeFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mRecyclerView = null;
        target.loadingContent = null;
        target.layoutError = null;
        target.txtError = null;
        target.btnRetry = null;

        // Removing the listener drops the button's reference back to the fragment.
        btnRetryView.setOnClickListener(null);
        btnRetryView = null;
    }
}
