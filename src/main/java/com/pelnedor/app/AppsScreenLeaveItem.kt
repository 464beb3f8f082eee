package com.pelnedor.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/** List item holding the button that leaves the apps screen. */
internal fun appsScreenLeaveItem(leave: () -> Unit): @Composable LazyItemScope.() -> Unit = {
    TextButton(leave) {
        // Each tap on the button calls leave once.
        Text("Done")
    }
}
