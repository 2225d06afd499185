package com.evvino.yizhan.common.util.glide.transformations

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint

import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

import java.security.MessageDigest

/**
 * 灰度变换，图片去色变成黑白*/
class GrayscaleTransformation : BitmapTransformation() {

    /**
     * Every instance does the same, so they all share one ID and one disk-cache entry per source.
     */
    private val ID = "com.evvino.yizhan.common.util.glide.transformations.Grayscale"
    /**
     * Encoded once, with Key.CHARSET, for updateDiskCacheKey.
     */
    private val ID_BYTES = ID.toByteArray(Key.CHARSET)

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        // Like RoundCornerTransformation, the output keeps the source's size; only the colours
        // change. The alpha channel is left as it is, so cropped corners stay transparent.
        val ouput = pool.get(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(ouput)
        val paint = Paint()
        paint.isAntiAlias = true
        // Saturation 0 turns each pixel into its luminance: 0.213 R + 0.715 G + 0.072 B.
        val colorMatrix = ColorMatrix()
        colorMatrix.setSaturation(0f)
        paint.colorFilter = ColorMatrixColorFilter(colorMatrix)
        // Drawn at 0,0 without scaling, so outWidth and outHeight do not affect the result.
        canvas.drawBitmap(toTransform, 0f, 0f, paint)
        return ouput
    }

    /**
     * equals, hashCode and updateDiskCacheKey must agree. Glide builds its memory and disk cache
     * keys from them, so any per-instance setting would have to join all three.
     */
    override fun equals(other: Any?): Boolean = other is GrayscaleTransformation

    override fun hashCode(): Int = ID.hashCode()

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID_BYTES)
    }
}
