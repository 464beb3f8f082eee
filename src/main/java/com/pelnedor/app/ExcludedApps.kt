package com.pelnedor.app

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.VpnService
import android.util.Log

/** Split tunnelling: which of this phone's apps bypass the VPN and go out directly. */
object ExcludedApps {
    private const val KEY = "excluded_apps"

    /**
     * toSet() copies the stored set, which must not be modified in place.
     */
    fun load(ctx: Context): Set<String> =
        ctx.getSharedPreferences("usva", Context.MODE_PRIVATE)
            .getStringSet(KEY, null)?.toSet() ?: emptySet()

    fun save(
        ctx: Context,
        packages: Set<String>,
    ) {
        // Store a copy rather than the caller's set.
        ctx.getSharedPreferences(
            "usva",
            Context.MODE_PRIVATE,
        ).edit().putStringSet(KEY, HashSet(packages)).apply()
    }

    /** Launchable apps that can be excluded, other than this app, sorted by label. */
    fun installed(ctx: Context): List<AppEntry> {
        val pm = ctx.packageManager
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // A failed query yields no apps.
        val activities =
            try {
                pm.queryIntentActivities(intent, 0)
            } catch (e: Throwable) {
                emptyList()
            }
        // An app with several launcher activities appears once, and this app itself is never
        // listed.
        return activities
            .mapNotNull { it.activityInfo?.packageName }
            .filter { it != ctx.packageName }
            .distinct()
            .map { pkg ->
                val label =
                    try {
                        // An app whose info cannot be read is labelled with its package name.
                        pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString()
                    } catch (e: Throwable) {
                        pkg
                    }
                AppEntry(pkg, label)
            }.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.label })
    }

    /**
     * Apply the exclusion set to a VPN [builder]. Returns how many apps were actually excluded
     * (skipping the VPN app itself and anything that is no longer installed).
     */
    fun applyTo(
        ctx: Context,
        builder: VpnService.Builder,
        packages: Set<String>,
    ): Int {
        var n = 0
        for (pkg in packages) {
            // This app is skipped and not counted in the returned total.
            if (pkg == ctx.packageName) continue
            try {
                builder.addDisallowedApplication(pkg)
                n++
            } catch (e: PackageManager.NameNotFoundException) {
                Log.w("PelneDor", "excluded app is not installed: $pkg")
            }
        }
        return n
    }
}
