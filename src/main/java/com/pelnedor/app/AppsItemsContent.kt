package com.pelnedor.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/** One row of the apps list with a toggle for choosing the app. */
internal fun appsItemsContent(
    items: List<AppEntry>,
    chosen: MutableState<Set<String>>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val entry = items.get(index)
    AppRow(
        entry.label,
        entry.pkg,
        chosen.value.contains(entry.pkg),
        remember(entry) { AppsScreenToggle(entry, chosen) },
    )
}
