/*
 * Suspends on the activity's fetchDeviceStatus and, unlike FetchAccountLambda, takes no account
 * number.
 */
package com.pelnedor.app

/** This device's status. */
private class FetchDeviceStatusLambda(private val activity: MainActivity) {
    suspend operator fun invoke(): AccountView = activity.fetchDeviceStatus()
}
