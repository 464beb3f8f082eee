package com.pelnedor.app

/** A held code, with when it was minted and when it went missing. */
data class HeldCode(
    val token: String,
    val minted: Long,
    val confirmed: Boolean,
    /** When it was first found missing; 0 while it was present. */
    val missingSince: Long,
    /** Issued count seen when [missingSince] was recorded. */
    val seenIssued: Long = 0,
)
