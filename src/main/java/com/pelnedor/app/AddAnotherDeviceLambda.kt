/*
 * Wraps the held activity's addAnotherDevice call as a suspending invocable object.
 */
package com.pelnedor.app

private class AddAnotherDeviceLambda(private val activity: MainActivity) {
    suspend operator fun invoke(): AddedView = activity.addAnotherDevice()
}
