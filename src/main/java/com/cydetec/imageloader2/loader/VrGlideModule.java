package com.cydetec.imageloader2.loader;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The library's Glide module; Glide's annotation processor makes GlideApp from it. A plug-in has
 * no merged manifest of its own to read modules from, so manifest parsing is off.
 */
@GlideModule
public final class VrGlideModule extends AppGlideModule {

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
