/*
 * Calling it suspends on the held activity's redeemTrial and hands back its RedeemView.
 */
package com.pelnedor.app

private class RedeemTrialLambda(private val activity: MainActivity) {
    suspend operator fun invoke(): RedeemView = activity.redeemTrial()
}
