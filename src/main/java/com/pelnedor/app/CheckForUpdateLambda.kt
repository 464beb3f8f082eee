/*
 * Calling it suspends on the held activity's checkForUpdate and returns its UpdateView.
 */
package com.pelnedor.app

private class CheckForUpdateLambda(private val activity: MainActivity) {
    suspend operator fun invoke(): UpdateView = activity.checkForUpdate()
}
