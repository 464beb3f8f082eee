/*
 * Enumerates the app's screens; internal, so MainScreenContent.kt can switch between them.
 */
package com.pelnedor.app

internal enum class Screen { Main, Location, Apps, Advanced }
