package com.pelnedor.app

/** Fetches the account for the given account number. */
private class FetchAccountLambda(private val activity: MainActivity) {
    /**
     * Passes the number straight through, with no check for an empty number.
     */
    suspend operator fun invoke(number: String): AccountView =
        activity.fetchAccount(number)
}
