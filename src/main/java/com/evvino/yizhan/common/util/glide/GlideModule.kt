/*
 * Registers the app's Glide module and turns off Glide's scan of the manifest for older-style
 * modules.
 */
package com.evvino.yizhan.common.util.glide

import com.bumptech.glide.module.AppGlideModule

@com.bumptech.glide.annotation.GlideModule
class GlideModule : AppGlideModule() {

    override fun isManifestParsingEnabled(): Boolean = false

}
