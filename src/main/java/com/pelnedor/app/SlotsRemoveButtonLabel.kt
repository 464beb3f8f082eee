/*
 * Labels the remove button; reading busy.value recomposes it whenever the busy flag flips.
 */
package com.pelnedor.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun RowScope.SlotsRemoveButtonLabel(busy: MutableState<Boolean>) {
    Text(if (busy.value) s.removing else s.remove)
}
