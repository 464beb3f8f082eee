/*
 * Suspending extension that forwards to the activity's measureLatency and returns its String
 * unchanged.
 */
package com.pelnedor.app

suspend fun MainActivity.measureLatencyOnCreate(): String {
    return measureLatency()
}
