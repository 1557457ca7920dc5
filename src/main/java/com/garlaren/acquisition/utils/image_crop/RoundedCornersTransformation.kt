/*
 * Glide calls transform with a pooled bitmap source. It paints the source through a shader into a
 * same-sized bitmap, clipped to a rounded rectangle, and optionally strokes a border on top.
 * Caching depends on key: equals, hashCode and updateDiskCacheKey all derive from it, so Glide
 * treats two instances as the same transformation exactly when their radius, width, colour string
 * and resource id match.
 */
package com.garlaren.acquisition.utils.image_crop

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import androidx.core.content.ContextCompat
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Glide transformation: rounds the corners by radius and draws a border of borderWidth in
 * borderColor ("#RRGGBB"), or in the colour resource borderColorResId when borderColor is null.
 */
class RoundedCornersTransformation(
    private val context: Context?,
    private val radius: Int,
    private val borderWidth: Int,
    private val borderColor: String?,
    private val borderColorResId: Int
) : BitmapTransformation() {

    /**
     * The context is left out of the key, so instances built with different contexts but the same
     * four settings share cache entries.
     */
    private val key = "RoundedCornersTransformation(radius=$radius, border=$borderWidth, color=$borderColor, res=$borderColorResId)"

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // The output takes the source's own width and height, and its pixels are fully drawn
        // below.
        val bitmap = pool.get(toTransform.width, toTransform.height, Bitmap.Config.ARGB_8888)
        bitmap.setHasAlpha(true)
        val canvas = Canvas(bitmap)
        val rect = RectF(0f, 0f, toTransform.width.toFloat(), toTransform.height.toFloat())
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // CLAMP shaders paint each source pixel at its own coordinates, so drawing the rounded
        // rect keeps the image aligned and cuts off only the corners.
        paint.shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        canvas.drawRoundRect(rect, radius.toFloat(), radius.toFloat(), paint)
        if (borderWidth > 0) {
            val border = Paint(Paint.ANTI_ALIAS_FLAG)
            border.style = Paint.Style.STROKE
            border.strokeWidth = borderWidth.toFloat()
            // The context is read only when borderColor is null. A colour string that parseColor
            // cannot read throws IllegalArgumentException.
            border.color = if (borderColor != null) Color.parseColor(borderColor) else ContextCompat.getColor(context!!, borderColorResId)
            // A stroke is centred on its path, so the rect is inset by half the width. With
            // borderWidth 4, it moves in 2 px, and the 4 px line spans 0 to 4 px from the edge
            // instead of half falling outside the bitmap.
            rect.inset(borderWidth / 2f, borderWidth / 2f)
            canvas.drawRoundRect(rect, radius.toFloat(), radius.toFloat(), border)
        }
        return bitmap
    }

    /**
     * Glide hashes these bytes into the disk-cache key, so changing any setting in key changes
     * which cached results are reused.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(key.toByteArray(Key.CHARSET))
    }

    /**
     * Equality and hash both follow key, which keeps them consistent with the disk-cache key
     * above.
     */
    override fun equals(other: Any?): Boolean = other is RoundedCornersTransformation && other.key == key

    override fun hashCode(): Int = key.hashCode()
}
