package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dalteno.ncsmusic.NcsGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * The app module Glide looks up by name at start: wraps NcsGlideModule and makes Glide build the
 * app's GlideRequests. Written by hand in place of the one Glide's annotation processor generates.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final NcsGlideModule appGlideModule;

    GeneratedAppGlideModuleImpl() {
        appGlideModule = new NcsGlideModule();
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @NonNull
    @Override
    GeneratedRequestManagerFactory getRequestManagerFactory() {
        return new GeneratedRequestManagerFactory();
    }
}
