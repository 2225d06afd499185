/*
 * Wraps Glide requests behind one stateless object so callers can load a URL, resource or asset
 * path into an ImageView or a View background, each entry point fixing its own mix of caching,
 * placeholders, priority and shape transforms. Every loader first asks isValidContextForGlide and
 * returns silently when the context is a finishing or destroyed Activity. The ImageView loaders
 * then reject a null view with IllegalArgumentException. Requests are started through
 * GlideApp.with(context), so they follow that context's lifecycle. The background and
 * rounded-bitmap loaders hand the result to an anonymous target that applies the drawable itself.
 */
package com.elnora.teach.utils.imageSelect

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.elnora.teach.R
import com.evvino.yizhan.common.util.glide.GlideApp
import com.evvino.yizhan.common.util.glide.transformations.GlideCircleTransform
import com.evvino.yizhan.common.util.glide.transformations.GrayscaleTransformation
import com.evvino.yizhan.common.util.glide.transformations.RoundCornerTransformation

/**
 *
 *  异步加载图片库工具类
 */

object ImageLoaderUtil {

    /**
     * 加载图片
     *
     * @param context
     * 上下文
     * @param imageView
     * 显示图片
     * @param url
     * 图片地址
     * @param imgLoadRes
     * 默认显示图片
     */
    fun display(context: Context, imageView: ImageView?, url: Any,
                @DrawableRes imgLoadRes: Int, @DrawableRes errorRes: Int) {
        // The context check comes before the null-view check in every ImageView loader, so a null
        // view passed with a finishing Activity returns quietly instead of throwing.
        if (!isValidContextForGlide(context)) {
            return
        }
        if (imageView == null) {
            throw IllegalArgumentException("argument error")
        }
        // DiskCacheStrategy.ALL keeps both the source data and the decoded result on disk. In
        // Glide 4, dontAnimate makes decoders return static resources, so an animated GIF shows as
        // a still frame here.
        GlideApp.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(imgLoadRes).error(errorRes).dontAnimate().into(imageView)
    }

    /**
     * 加载图片
     * 不带显示默认图片
     * @param context
     * 上下文
     * @param imageView
     * 显示图片
     * @param url
     * 图片地址
     */
    fun display(context: Context, imageView: ImageView?, url: Any) {
        if (!isValidContextForGlide(context)) {
            return
        }
        if (imageView == null) {
            throw IllegalArgumentException("argument error")
        }
        // No placeholder or error drawable is set, so nothing is shown in the view while loading
        // or after a failure from this call.
        GlideApp.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate()
                .into(imageView)
    }

    /**
     * 加载网络Gif图片
     *
     * @param context
     * @param imageView
     * @param url
     */
    fun displayGif(context: Context, imageView: ImageView?, url: Any) {
        if (!isValidContextForGlide(context)) {
            return
        }
        if (imageView == null) {
            throw IllegalArgumentException("argument error")
        }
        // Unlike the other loaders, dontAnimate is left off so animated resources can still play.
        // No disk strategy is given, so Glide's default applies.
        GlideApp.with(context).load(url).into(imageView)
    }

    /**
     * 加载本地图片，高速异步，不进入磁盘缓存
     *
     * @param context
     * @param imageView
     * @param url
     */
    fun displayLocal(context: Context, imageView: ImageView?, url: Any) {
        if (!isValidContextForGlide(context)) {
            return
        }
        if (imageView == null) {
            throw IllegalArgumentException("argument error")
        }
        // HIGH priority moves this request ahead of normal ones in Glide's queue. With
        // DiskCacheStrategy.NONE nothing is written to disk, so after the memory cache drops the
        // image it is read and decoded from the source again.
        GlideApp.with(context).load(url).dontAnimate()
                .priority(Priority.HIGH) //设置最高优先级
                .diskCacheStrategy(DiskCacheStrategy.NONE) // 不进行磁盘缓存
                .into(imageView)
    }

    /**
     * 加载圆形网络图片(人物头像)
     *
     * @param context
     * @param imageView
     * @param url
     */
    fun displayCircle(context: Context, imageView: ImageView?, url: Any) {
        if (!isValidContextForGlide(context)) {
            return
        }
        if (imageView == null) {
            throw IllegalArgumentException("argument error")
        }
        // The overload it calls repeats both checks; this one only supplies ic_avatar_null as both
        // placeholder and error image.
        displayCircle(context, imageView, url, R.drawable.ic_avatar_null, R.drawable.ic_avatar_null)
    }


    /**
     * 加载圆形灰色网络图片(人物头像)
     *
     * @param context
     * @param imageView
     * @param url
     */
    fun displayCircleWithGray(context: Context, imageView: ImageView?, url: Any) {
        if (!isValidContextForGlide(context)) {
            return
        }
        if (imageView == null) {
            throw IllegalArgumentException("argument error")
        }
        // Delegates to the five-argument overload with ic_avatar_null as both placeholder and
        // error image; that overload repeats both checks.
        displayCircleWithGray(context, imageView, url, R.drawable.ic_avatar_null,
                R.drawable.ic_avatar_null)
    }

    /**
     * 加载图片缩略图
     *
     * @param context
     * @param imageView
     * @param url
     */
    fun displayThumbnail(context: Context, imageView: ImageView?, url: Any) {
        if (!isValidContextForGlide(context)) {
            return
        }
        if (imageView == null) {
            throw IllegalArgumentException("argument error")
        }
        // thumbnail(0.5f) runs a second request for the same source at half the target size and
        // shows it until the full request finishes. For example, a 400x300 target gets a 200x150
        // preview.
        GlideApp.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL)
                .thumbnail(0.5f).dontAnimate().into(imageView)
    }

    /**
     * 显示高清的大图
     *
     * @param context
     * @param imageView
     * @param url
     */
    fun displayHighQuality(context: Context, imageView: ImageView?, url: String) {
        if (!isValidContextForGlide(context)) {
            return
        }
        if (imageView == null) {
            throw IllegalArgumentException("argument error")
        }
        // Only a String model is accepted here. PREFER_ARGB_8888 asks for 4 bytes per pixel, so a
        // 1000x1000 image takes about 4 MB of bitmap memory.
        GlideApp.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL)
                .format(DecodeFormat.PREFER_ARGB_8888).dontAnimate().into(imageView)
    }

    /**
     * 显示圆角个图
     *
     * @param context
     * @param imageView
     * @param url
     * @param roundingRadius 圆角弧度
     * @param placeholderImage 占位图
     */
    fun displayRound(context: Context, imageView: ImageView?, url: Any,
                     roundingRadius: Int, @DrawableRes placeholderImage: Int) {
        if (!isValidContextForGlide(context)) {
            return
        }
        if (imageView == null) {
            throw IllegalArgumentException("argument error")
        }
        // RoundedCorners takes one radius in pixels for all four corners. Because a transform is
        // set, Glide does not add the crop it would otherwise derive from the ImageView's
        // scaleType. The same drawable serves as placeholder and error image, and Glide does not
        // transform either one.
        GlideApp.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(RoundedCorners(roundingRadius))
                .placeholder(placeholderImage).error(placeholderImage).dontAnimate().into(imageView)
    }

    /**
     * 显示圆角个图
     *
     * @param context
     * @param imageView
     * @param url
     * @param topLeftRadius 左上圆角弧度
     * @param topRightRadius 右上圆角弧度
     * @param bottomLeft 左下圆角弧度
     * @param bottomRight 右下圆角弧度
     * @param placeholderImage 默认显示图片
     */
    fun displayRoundCorner(context: Context, imageView: ImageView?, url: Any, topLeftRadius: Float,
                           topRightRadius: Float, bottomLeft: Float, bottomRight: Float,
                           @DrawableRes placeholderImage: Int) {
        if (!isValidContextForGlide(context)) {
            return
        }
        if (imageView == null) {
            throw IllegalArgumentException("argument error")
        }
        // The four radii are passed in the order top-left, top-right, bottom-left, bottom-right.
        // apply(bitmapTransform(...)) sets this as the request's only transformation, and the
        // placeholder again doubles as the error image.
        GlideApp.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL)
                .apply(RequestOptions.bitmapTransform(RoundCornerTransformation(topLeftRadius, topRightRadius,
                        bottomLeft, bottomRight)))
                .placeholder(placeholderImage).error(placeholderImage).dontAnimate().into(imageView)
    }

    /**
     * 显示圆形网络图片
     *
     * @param context
     * @param imageView
     * @param url
     * @param imgLoadRes 显示默认图片
     * @param errorRes 加载失败显示图片
     */
    fun displayCircle(context: Context, imageView: ImageView?, url: Any, @DrawableRes imgLoadRes: Int,
                      @DrawableRes errorRes: Int) {
        if (!isValidContextForGlide(context)) {
            return
        }
        if (imageView == null) {
            throw IllegalArgumentException("argument error")
        }
        // circleCrop crops the decoded bitmap to a centred circle. The placeholder and error
        // drawables are shown unmodified, so they should already be round where that matters.
        GlideApp.with(context).load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .circleCrop()
                .placeholder(imgLoadRes).error(errorRes).dontAnimate()
                .into(imageView)
    }

    /**
     * 显示圆形灰色网络图片
     *
     * @param context
     * @param imageView
     * @param url
     * @param imgLoadRes
     * @param errorRes
     */
    fun displayCircleWithGray(context: Context, imageView: ImageView?, url: Any,
                              @DrawableRes imgLoadRes: Int, @DrawableRes errorRes: Int) {
        if (!isValidContextForGlide(context)) {
            return
        }
        if (imageView == null) {
            throw IllegalArgumentException("argument error")
        }
        // MultiTransformation applies its parts in argument order: first CircleCrop, then
        // GrayscaleTransformation on the cropped result. The combined transformation is part of
        // the cache key, so gray and colour versions are cached separately.
        GlideApp.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(MultiTransformation<Bitmap>(CircleCrop(), GrayscaleTransformation()))
                .placeholder(imgLoadRes).error(errorRes).dontAnimate()
                .into(imageView)
    }

    /**
     * 自定义形状的网络图片，可设置边框大小和颜色
     *
     * @param context
     * @param imageView
     * @param url
     * @param boardWidth 边框宽度
     * @param boardColor 边框颜色
     */
    fun displayBorderCircle(context: Context, imageView: ImageView?, url: Any, boardWidth: Float, boardColor: Int) {
        if (!isValidContextForGlide(context)) {
            return
        }
        if (imageView == null) {
            throw IllegalArgumentException("argument error")
        }
        // No disk strategy, error drawable or dontAnimate is set, so Glide's defaults apply here.
        // When a load fails without an error drawable, Glide falls back to showing the
        // placeholder.
        GlideApp.with(context).load(url)
                .transform(GlideCircleTransform(context, boardWidth, boardColor))
                .placeholder(R.drawable.ic_avatar_null).into(imageView)
    }

    /**
     * 加载图片到View的背景
     *
     * @param context
     * @param view
     * @param url
     */
    fun setBackgroundFromAssets(context: Context, view: View, url: Any) {
        if (!isValidContextForGlide(context)) {
            return
        }
        GlideApp.with(context).load("file:///android_asset/" + url)
                .priority(Priority.IMMEDIATE)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(object : SimpleTarget<Drawable>() {
                    // A SimpleTarget built without a size asks Glide for the original dimensions.
                    // Only success is handled, so a failed load leaves the existing background
                    // unchanged.
                    override fun onResourceReady(resource: Drawable,
                                                 transition: Transition<in Drawable>?) {
                        // The background property setter maps to View.setBackground, which exists
                        // from API 16. Older versions fall back to the deprecated
                        // setBackgroundDrawable.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            view.background = resource
                        } else {
                            view.setBackgroundDrawable(resource)
                        }
                    }
                })
    }

    /**
     * 加载图片到View的背景
     *
     * @param context
     * @param view
     * @param url
     * @param width
     * @param height
     */
    fun setBackgroundFromAssets(context: Context, view: View, url: Any, width: Int,
                                height: Int) {
        if (!isValidContextForGlide(context)) {
            return
        }
        // override(width, height) decodes the asset at the given size instead of its original
        // dimensions; for example, override(200, 100) limits the decode to 200x100 pixels.
        GlideApp.with(context).load("file:///android_asset/" + url)
                .priority(Priority.IMMEDIATE)
                .diskCacheStrategy(DiskCacheStrategy.ALL).override(width, height)
                .into(object : SimpleTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable,
                                                 transition: Transition<in Drawable>?) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            view.background = resource
                        } else {
                            view.setBackgroundDrawable(resource)
                        }
                    }
                })
    }

    /**
     * 加载图片到View的背景
     *
     * @param context
     * @param view
     * @param url
     */
    fun setBackground(context: Context, view: View, url: Any) {
        if (!isValidContextForGlide(context)) {
            return
        }
        // This accepts any model Glide can load, not only asset paths. It uses HIGH rather than
        // IMMEDIATE priority and drops animation through dontAnimate.
        GlideApp.with(context).load(url).dontAnimate().priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(object : SimpleTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable,
                                                 transition: Transition<in Drawable>?) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            view.background = resource
                        } else {
                            view.setBackgroundDrawable(resource)
                        }
                    }
                })
    }

    /**
     * 加载圆形头像图片到ImageView
     *
     * @param context
     * @param imageView
     * @param url
     * @param size
     */
    fun setCircleImageDrawable(context: Context, imageView: ImageView,
                               url: String, size: Float) {
        if (!isValidContextForGlide(context)) {
            return
        }
        GlideApp.with(context).asBitmap().load(url).diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(object : BitmapImageViewTarget(imageView) {

                    // The target hands over the decoded bitmap. super.setResource shows it as-is
                    // first, and it is then replaced by a rounded drawable whose cornerRadius is
                    // size in pixels. For a 100x100 bitmap, size 50f gives a full circle, while
                    // smaller values give rounded corners.
                    override fun setResource(resource: Bitmap?) {
                        super.setResource(resource)
                        val circle = RoundedBitmapDrawableFactory.create(context.resources, resource)
                        circle!!.cornerRadius = size
                        imageView.setImageDrawable(circle)
                    }
                })
    }

    /**
     * 加载圆形图片到View的背景
     *
     * @param context
     * @param imageView
     * @param url
     * @param width
     * @param height
     * @param size
     */
    fun setCircleBackgroundDrawableFromAssets(context: Context, imageView: View,
                                              url: String, width: Int, height: Int,
                                              size: Float) {
        if (!isValidContextForGlide(context)) {
            return
        }
        GlideApp.with(context).asBitmap().load("file:///android_asset/" + url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(object : SimpleTarget<Bitmap>(width, height) {
                    override fun onResourceReady(resource: Bitmap,
                                                 transition: Transition<in Bitmap>?) {
                        // Only success is handled here. The rounded drawable becomes the view's
                        // background, using the same API-16 split as the other background loaders.
                        val bitmapDrawable = RoundedBitmapDrawableFactory.create(context.resources,
                                resource)
                        bitmapDrawable!!.cornerRadius = size

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            imageView.background = bitmapDrawable
                        } else {
                            imageView.setBackgroundDrawable(bitmapDrawable)
                        }
                    }
                })
    }

    /**
     * glide填充上下文判断
     *
     * @param context
     * @return
     */
    fun isValidContextForGlide(context: Context): Boolean {
        // Only Activity contexts are checked; any other context, such as the application context,
        // always counts as valid.
        return if (context is Activity) {
            // isDestroyed exists from API 17 (JELLY_BEAN_MR1), so older devices check only
            // isFinishing. Glide throws an IllegalArgumentException when a load is started for a
            // destroyed Activity, and this check lets callers avoid that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                !context.isDestroyed && !context.isFinishing
            } else {
                !context.isFinishing()
            }
        } else {
            true
        }
    }
}
