/*
 * Keeps one secret per key for the core's SecureStore interface, in the app's private preferences
 * file "usva". Bytes are stored as Base64 strings without line breaks and decoded on load.
 */
package com.pelnedor.app

import android.content.Context
import android.util.Base64
import com.pelnedor.core.mobile.SecureStore
import java.io.IOException

/** A secret the core keeps through the app: one entry of the app's private preferences. */
internal class PrefsSecureStore(private val ctx: Context, private val key: String) : SecureStore {
    /**
     * Looked up again on every call, not cached in a field.
     */
    private fun prefs() = ctx.getSharedPreferences("usva", Context.MODE_PRIVATE)

    /**
     * Returns null when the key has never been stored or has been deleted.
     */
    override fun load(): ByteArray? = prefs().getString(key, null)?.let { Base64.decode(it, Base64.NO_WRAP) }

    override fun store(bytes: ByteArray) {
        // commit writes synchronously and returns false on failure, which is raised as an
        // IOException naming the key.
        if (!prefs().edit().putString(key, Base64.encodeToString(bytes, Base64.NO_WRAP)).commit()) {
            throw IOException("could not store $key")
        }
    }

    override fun delete() {
        // Removes the entry synchronously, so a later load returns null.
        prefs().edit().remove(key).commit()
    }
}
