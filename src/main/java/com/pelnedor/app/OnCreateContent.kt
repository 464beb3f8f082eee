/*
 * Composable root that fills the whole window with a Material 3 Surface and shows MainScreen for
 * the activity.
 */
package com.pelnedor.app

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun OnCreateContent(activity: MainActivity) {
    Surface(modifier = Modifier.fillMaxSize()) {
        MainScreen(activity)
    }
}
