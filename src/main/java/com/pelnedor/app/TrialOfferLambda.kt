/*
 * Calling it suspends on the held activity's trialOffer and returns its TrialOfferView.
 */
package com.pelnedor.app

private class TrialOfferLambda(private val activity: MainActivity) {
    suspend operator fun invoke(): TrialOfferView = activity.trialOffer()
}
