/*
 * Glide transformation that redraws a bitmap with each corner rounded by its own radius. transform
 * paints the source through a bitmap shader, filling a rounded-rect path on a pooled ARGB bitmap
 * of the same size, so the corners outside the path stay transparent. equals, hashCode and
 * updateDiskCacheKey all depend on the four radii, which lets Glide keep differently rounded
 * results apart in its caches.
 */
package com.evvino.yizhan.common.util.glide.transformations

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader

import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

import java.security.MessageDigest

/**
 * 自定义圆角变换，设置 四个角的半径*/
class RoundCornerTransformation(
    val leftTop: Float = 0f,
    val rightTop: Float = 0f,
    val leftBottom: Float = 0f,
    val rightBottom: Float = 0f
) : BitmapTransformation() {

    /**
     * The four radii are appended to the key text, so radii 8, 8, 0, 0 give a key ending in
     * RoundCorner8.08.00.00.0.
     */
    private val ID = "com.evvino.yizhan.common.util.glide.transformations.RoundCorner${leftTop}${rightTop}${leftBottom}${rightBottom}"
    private val ID_BYTES = ID.toByteArray(Key.CHARSET)

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap? {
        // The output keeps the source size, and outWidth and outHeight are not used, so no scaling
        // happens here.
        val width = toTransform.width
        val height = toTransform.height
        val ouput = pool.get(width, height, Bitmap.Config.ARGB_8888)
        ouput.setHasAlpha(true)
        val canvas = Canvas(ouput)
        val paint = Paint()
        paint.isAntiAlias = true
        paint.shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val rect = RectF(0f, 0f, width.toFloat(), height.toFloat())

        // Path expects an x and a y radius for each corner, clockwise from top-left, and equal
        // pairs give circular corners.
        val radius = floatArrayOf(
            leftTop, leftTop,
            rightTop, rightTop,
            rightBottom, rightBottom,
            leftBottom, leftBottom
        )

        val path = Path()
        path.addRoundRect(rect, radius, Path.Direction.CW)
        canvas.drawPath(path, paint)
        return ouput
    }

    override fun equals(other: Any?): Boolean {
        if (other !is RoundCornerTransformation) return false
        return (leftTop == other.leftTop && rightTop == other.rightTop
            && leftBottom == other.leftBottom && rightBottom == other.rightBottom)
    }

    override fun hashCode(): Int = ID.hashCode() + leftTop.hashCode() + rightTop.hashCode() +
        leftBottom.hashCode() + rightBottom.hashCode()

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID_BYTES)
    }
}
