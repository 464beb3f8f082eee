package com.pelnedor.app

/** Waits for the enroll for the given code to settle. */
private class AwaitEnrollLambda(private val activity: MainActivity) {
    /**
     * Suspends until activity.awaitEnroll returns; its exceptions reach the caller uncaught.
     */
    suspend operator fun invoke(token: String): EnrollView = activity.awaitEnroll(token)
}
