package com.pelnedor.app

/** A launchable app offered as a split-tunnel choice. */
data class AppEntry(
    val pkg: String,
    val label: String,
)
