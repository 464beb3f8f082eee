package com.pelnedor.app

/** Result of minting enrolment tokens for a slot add. */
data class AddedView(
    /** First minted token. */
    val token: String,
    /** Failure description, empty on success. */
    val error: String,
    /** Every minted token. */
    val tokens: List<String> = emptyList(),
)
