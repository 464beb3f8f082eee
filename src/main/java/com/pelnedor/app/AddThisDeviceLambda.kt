/*
 * Makes the held activity's addThisDevice callable as a suspending function object.
 */
package com.pelnedor.app

private class AddThisDeviceLambda(private val activity: MainActivity) {
    suspend operator fun invoke(): AddedView = activity.addThisDevice()
}
