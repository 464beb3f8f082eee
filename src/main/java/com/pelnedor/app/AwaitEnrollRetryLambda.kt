/*
 * Forwards the token unchanged to activity.awaitEnroll, the same target AwaitEnrollLambda uses.
 */
package com.pelnedor.app

private class AwaitEnrollRetryLambda(private val activity: MainActivity) {
    suspend operator fun invoke(token: String): EnrollView = activity.awaitEnroll(token)
}
