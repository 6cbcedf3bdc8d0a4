/*
 * Renders a vector drawable resource into a bitmap saved under a symbol's name. It also checks
 * whether a non-empty file for that symbol exists in the app's files directory.
 */
package org.brivelor.app.currency.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.graphics.drawable.VectorDrawableCompat
import java.io.File

internal class SymbolImageCache {
    companion object {

        fun saveDrawable(context: Context, symbol: String, resId: Int): Boolean {
            val d: VectorDrawableCompat? = VectorDrawableCompat.create(context.resources, resId, null)

            if (d != null) {
                // The bitmap takes the drawable's intrinsic size in pixels, and setBounds below
                // makes the drawing fill it exactly.
                val bitmap = Bitmap.createBitmap(d.intrinsicWidth, d.intrinsicHeight, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                d.setBounds(0, 0, canvas.width, canvas.height)
                d.draw(canvas)

                // Returns FileHelper's result; false is also returned when the resource cannot be
                // loaded as a vector drawable.
                return FileHelper.saveBitmap(context, symbol, bitmap)
            }
            return false
        }

        fun isCached(context: Context, symbol: String): Boolean {
            val cacheFile = File(context.filesDir, symbol)

            // A zero-length file counts as not cached, so an empty leftover file is treated as
            // missing.
            return cacheFile.exists() && cacheFile.length() > 0
        }
    }
}
