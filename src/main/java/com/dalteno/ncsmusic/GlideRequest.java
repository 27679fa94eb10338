/*
 * Lets the app's loads chain options and builder calls in any order while keeping the GlideRequest
 * type. The four option setters change the request's own options and return this. The four
 * overrides call RequestBuilder and cast its result back. So a chain such as
 * load(url).placeholder(id).error(id).into(view) can still call placeholder and error after load.
 */
package com.dalteno.ncsmusic;

import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * RequestBuilder whose chained calls keep the GlideRequest type, so options can follow load,
 * thumbnail or transition. Written by hand in place of the one Glide's annotation processor
 * generates, with the members the app chains.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> {

    GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Each setter asks getMutableOptions for options this request may change, so defaults shared
     * with other requests are not altered in place. It applies one option, stores the returned
     * options back in requestOptions, and returns this builder for the next call in the chain.
     */
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> placeholder(@DrawableRes int resourceId) {
        this.requestOptions = getMutableOptions().placeholder(resourceId);
        return this;
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> error(@DrawableRes int resourceId) {
        this.requestOptions = getMutableOptions().error(resourceId);
        return this;
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> fitCenter() {
        this.requestOptions = getMutableOptions().fitCenter();
        return this;
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        this.requestOptions = getMutableOptions().diskCacheStrategy(strategy);
        return this;
    }

    /**
     * The cast relies on RequestBuilder returning the same builder it was called on, which is a
     * GlideRequest. The override only narrows the return type, and the transition and load
     * overrides below work the same way.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> thumbnail(float sizeMultiplier) {
        return (GlideRequest<TranscodeType>) super.thumbnail(sizeMultiplier);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> transition(@NonNull TransitionOptions<?, ? super TranscodeType> options) {
        return (GlideRequest<TranscodeType>) super.transition(options);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> load(@Nullable String string) {
        return (GlideRequest<TranscodeType>) super.load(string);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> load(@DrawableRes @Nullable Integer resourceId) {
        return (GlideRequest<TranscodeType>) super.load(resourceId);
    }
}
