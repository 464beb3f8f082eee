/*
 * Enumerates the app's screens; private, so visible only within this file.
 */
package com.pelnedor.app

private enum class Screen { Main, Location, Apps, Advanced }
