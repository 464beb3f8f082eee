package com.pelnedor.app

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontFamily

/** Shows the number in a large monospace font. */
internal fun keepYourNumberCardText(number: String): @Composable () -> Unit = {
    Text(
        number,
        fontFamily = FontFamily.Monospace,
        style = MaterialTheme.typography.headlineSmall,
    )
}
