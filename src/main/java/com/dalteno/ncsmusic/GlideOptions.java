package com.dalteno.ncsmusic;

import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;

import com.bumptech.glide.request.RequestOptions;

/**
 * The app's request options type, kept by GlideRequests as its defaults. Written by hand in place
 * of the one Glide's annotation processor generates.
 */
public final class GlideOptions extends RequestOptions {

    /**
     * RequestOptions.apply returns this options object (or its clone, of the same class), so the
     * cast holds.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideOptions apply(@NonNull RequestOptions other) {
        return (GlideOptions) super.apply(other);
    }
}
