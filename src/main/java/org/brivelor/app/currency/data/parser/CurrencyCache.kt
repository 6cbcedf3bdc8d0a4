/*
 * Reads and writes small JSON cache files in the app's cache directory, each named by the caller's
 * name plus ".json". read deserializes a file into a DayCurrency with Gson, and write stores a
 * JSON string the caller has already serialized. Both catch every exception, print it only in dev
 * mode, and report failure as null or false.
 */
package org.brivelor.app.currency.data.parser

import android.content.Context
import org.brivelor.app.currency.CurrencyFlags
import java.io.File
import java.io.FileReader
import java.io.FileWriter

class CurrencyCache {
    companion object {
        fun read(context: Context, name: String): DayCurrency? {
            val cacheDir = context.cacheDir
            return try {
                // A missing file, unreadable file or malformed JSON all end in the catch below, so
                // callers only see null.
                FileReader(File(cacheDir, name + ".json")).use { com.google.gson.Gson().fromJson(it, DayCurrency::class.java) }
            } catch (e: Exception) {
                if (CurrencyFlags.devModeEnabled) {
                    e.printStackTrace()
                }
                null
            }
        }

        fun write(context: Context, name: String, json: String): Boolean {
            val cacheDir = context.cacheDir
            return try {
                // FileWriter without the append flag truncates, so each write replaces the
                // previous cache for that name.
                val fw = FileWriter(File(cacheDir, name + ".json"))
                fw.write(json)
                fw.flush()
                fw.close()
                true
            } catch (e: Exception) {
                if (CurrencyFlags.devModeEnabled) {
                    e.printStackTrace()
                }
                false
            }
        }
    }
}
