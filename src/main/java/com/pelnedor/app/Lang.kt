package com.pelnedor.app

import android.content.Context
import androidx.compose.runtime.mutableStateOf

/** The UI language: [current] holds EN or RU, and [set] switches it and keeps the choice. */
object Lang {
    val current = mutableStateOf(EN)

    /** The tag of [current], as [set] takes it. */
    val tag: String get() = if (current.value === RU) "ru" else "en"

    fun set(ctx: Context, tag: String) {
        current.value = if (tag == "ru") RU else EN
        ctx.getSharedPreferences("usva", Context.MODE_PRIVATE).edit().putString("lang", tag).apply()
    }
}
