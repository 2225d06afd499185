/*
 * Glide bitmap transformation that fits an image inside a circle, optionally with a coloured ring.
 * transform passes each bitmap to circleCrop. circleCrop scales the image so its longer side
 * equals the diameter, draws a white disc, paints the centred image over it with SRC_ATOP and
 * strokes the ring on the same radius. The border width and paint set by the constructor are read
 * by both circleCrop and updateDiskCacheKey, so the cache key changes with the border.
 */
package com.evvino.yizhan.common.util.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.evvino.yizhan.common.util.DisplayUtil;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class GlideCircleTransform extends BitmapTransformation {

    private Context context;
    private static final String ID = "com.artbit.app.widget.GlideCircleTransform.1";
    /**
     * Fixed key bytes encoded with the CHARSET from Glide's Key, written first into every disk
     * cache key.
     */
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);
    /**
     * Border width in pixels; it stays 0 with the one-argument constructor, which gives a
     * full-size circle.
     */
    private float mBorderWidth;
    /**
     * Null unless a border was given; when set, circleCrop strokes the ring and the cache key
     * takes its colour.
     */
    private Paint mBorderPaint;

    public GlideCircleTransform(Context context) {
        this.context = context;
    }

    public GlideCircleTransform(Context context, float borderWidth, int borderColor) {
        // The border width is converted to pixels here for the radius and the stroke.
        mBorderWidth = DisplayUtil.dip2px(borderWidth);
        mBorderPaint = new Paint();
        mBorderPaint.setDither(true);
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setColor(borderColor);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(mBorderWidth);
        this.context = context;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {

        System.out.println("#transform:" + outWidth + " " + outHeight);
        return circleCrop(pool, toTransform, outWidth, outHeight);
    }

    private  Bitmap circleCrop(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        if (source == null) return null;

        int  sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        int diameter = Math.min(outWidth, outHeight);

        int longerSide = Math.max(sourceWidth, sourceHeight);

        Matrix matrix = new Matrix();
        // Example: a 400x200 source with out 100x80 gives diameter 80 and scale 0.2, so the scaled
        // image is 80x40 and leaves white bands above and below it inside the circle.
        float scaleSize = (1.0f * diameter) / longerSide;

        matrix.postScale(scaleSize, scaleSize);

        //先把source缩放到合适位置
        final Bitmap  scaled = Bitmap.createBitmap(source, 0, 0, sourceWidth, sourceHeight, matrix, true);

        Bitmap canvasBitmap = pool.get(diameter, diameter,
                Bitmap.Config.ARGB_8888);
        // Falls back to a new bitmap when the pool returns none.
        if (canvasBitmap == null) {
            canvasBitmap = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(canvasBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xffffffff);
        float enlargeWidth = mBorderWidth; //直径放大的尺寸

        float cx = diameter / 2.0f;    //圆心x坐标
        float cy = diameter / 2.0f;    //圆心y坐标
        // The ring stroke straddles this radius, so subtracting half the width keeps it inside the
        // bitmap: diameter 80 with border 4 gives radius 38 and a stroke from 36 to 40.
        float radius = diameter / 2.0f - enlargeWidth / 2.0f;

        canvas.drawCircle(cx, cy, radius, paint);
        //因为原始图片从（0， 0）点开始绘制，并且还要图片居中显示，所以原始图片需要减去八圆心的位置。

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        // Draws the scaled image over the white disc with SRC_ATOP, so only pixels inside the
        // circle survive. The offset centres the image on the circle.
        canvas.drawBitmap(scaled, cx - scaled.getWidth() / 2, cy - scaled.getHeight() / 2, paint);
        if (mBorderPaint != null) {
            // 当CircleTransform中传入了边距和颜色的话就画一个边框。
            canvas.drawCircle(cx, cy, radius, mBorderPaint);
        }

        return canvasBitmap;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

        // The key holds the ID, the border width and the border color.
        messageDigest.update(ID_BYTES);
        // Eight bytes: the float width, then the int colour, which is 0 when there is no border.
        messageDigest.update(ByteBuffer.allocate(8).putFloat(mBorderWidth)
                .putInt(mBorderPaint == null ? 0 : mBorderPaint.getColor()).array());
    }
}
