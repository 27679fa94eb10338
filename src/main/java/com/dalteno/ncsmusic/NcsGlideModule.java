package com.dalteno.ncsmusic;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Registers the application with Glide so the generated API is built.
 */
@GlideModule
public class NcsGlideModule extends AppGlideModule {
}
