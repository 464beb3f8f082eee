/*
 * Calling it suspends on the activity's removeThisDevice and returns the String it yields.
 */
package com.pelnedor.app

private class RemoveThisDeviceLambda(private val activity: MainActivity) {
    suspend operator fun invoke(): String = activity.removeThisDevice()
}
