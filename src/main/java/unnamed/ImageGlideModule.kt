package unnamed

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * The app's one Glide module; Glide's annotation processor generates GlideApp from it.
 */
@GlideModule
class ImageGlideModule : AppGlideModule()
