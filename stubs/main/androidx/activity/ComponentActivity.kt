// Stand-in for androidx.activity's ComponentActivity, which no reachable registry serves.
// It is a plain Activity that keeps the Compose content set on it for the host to show.
package androidx.activity

import android.app.Activity
import androidx.compose.runtime.Composable

open class ComponentActivity : Activity() {
    /** The content given to setContent, already wrapped with LocalContext; the host shows it. */
    var content: (@Composable () -> Unit)? = null
}
