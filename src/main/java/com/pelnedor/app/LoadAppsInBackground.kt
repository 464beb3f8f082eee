/*
 * Just calls loadApps in the caller's coroutine context and returns its list; no dispatcher switch
 * happens here.
 */
package com.pelnedor.app

internal suspend fun loadAppsInBackground(
    loadApps: () -> List<AppEntry>,
): List<AppEntry> = loadApps()
