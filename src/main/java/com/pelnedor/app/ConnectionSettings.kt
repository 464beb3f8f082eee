package com.pelnedor.app

import android.content.Context
import android.content.SharedPreferences

/** The settings a connection is built from. */
object ConnectionSettings {
    private fun prefs(ctx: Context) = ctx.getSharedPreferences("usva", Context.MODE_PRIVATE)

    /**
     * The config TOML the service will connect with.
     *
     * A user-supplied one wins; otherwise the asset shipped in the APK, or empty when
     * that cannot be read.
     */
    fun config(ctx: Context): String {
        val prefs = prefs(ctx)
        val mine = prefs.getString(KEY_CONFIG, "") ?: ""
        // A stored config is used only when non-blank and flagged as user-supplied; a blank or
        // unflagged one falls back to the asset.
        if (mine.isNotBlank() && prefs.getBoolean(KEY_CONFIG_MINE, false)) return mine
        return try {
            // Any failure, including a missing asset, yields an empty config instead of throwing.
            ctx.assets.open("client.toml").use { it.readBytes().toString(Charsets.UTF_8) }
        } catch (e: Throwable) {
            ""
        }
    }

    /** The user's transport choice, defaulting to `auto`. */
    fun transport(ctx: Context): String = prefs(ctx).getString(KEY_TRANSPORT, "auto").orEmpty().ifEmpty { "auto" }

    /** The user-pinned egress country (blank when none is pinned). */
    fun country(ctx: Context): String = prefs(ctx).getString(KEY_COUNTRY, "").orEmpty()
}
