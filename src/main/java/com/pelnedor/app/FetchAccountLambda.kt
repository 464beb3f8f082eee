package com.pelnedor.app

/** Fetches the account for the given code. */
private class FetchAccountLambda(private val activity: MainActivity) {
    /**
     * Passes the code straight through, with no check for an empty code.
     */
    suspend operator fun invoke(deviceCode: String): AccountView =
        activity.fetchAccount(deviceCode)
}
