package com.pelnedor.app

/** What is known about a newer build. [unsupported] marks this build as
 *  no longer supported. */
data class UpdateView(
    val available: Boolean,
    val unsupported: Boolean,
    val version: String,
    val url: String,
    val sha256: String,
)
