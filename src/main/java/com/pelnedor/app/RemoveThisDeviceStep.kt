/*
 * Suspending extension on MainActivity whose only step is calling the activity's disconnect.
 */
package com.pelnedor.app

import kotlinx.coroutines.CoroutineScope

suspend fun MainActivity.removeThisDeviceStep(scope: CoroutineScope) {
    disconnect()
}
