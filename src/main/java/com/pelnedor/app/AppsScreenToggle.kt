package com.pelnedor.app

import androidx.compose.runtime.MutableState

/** Adds the app's package to the chosen set or removes it from there. */
internal class AppsScreenToggle(val app: AppEntry, val chosen: MutableState<Set<String>>) :
    Function1<Boolean, Unit> {
    override fun invoke(enabled: Boolean): Unit {
        // Assigning a new set instead of mutating lets readers recompose, and duplicate packages
        // collapse.
        chosen.value =
            if (enabled) {
                chosen.value.plus(app.pkg)
            } else {
                chosen.value.minus(app.pkg)
            }
    }
}
