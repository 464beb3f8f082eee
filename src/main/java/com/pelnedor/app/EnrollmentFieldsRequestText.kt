package com.pelnedor.app

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontFamily

/** Shows the enrollment request in a small monospace font. */
internal fun enrollmentFieldsRequestText(request: MutableState<String>): @Composable () -> Unit = {
    Text(
        request.value,
        fontFamily = FontFamily.Monospace,
        style = MaterialTheme.typography.bodySmall,
    )
}
