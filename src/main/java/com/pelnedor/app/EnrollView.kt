package com.pelnedor.app

/** Result of a device enrolment attempt. */
data class EnrollView(
    /** "enrolled", "refused" or another outcome. */
    val state: String,
    /** Refusal reason or error description. */
    val reason: String,
    /** Devices enrolled on the account. */
    val used: Long,
    /** Device limit. */
    val max: Long,
    /** True when the refusal is specifically a device-limit one. */
    val deviceLimit: Boolean,
) {
    val approved: Boolean
        get() = state == "enrolled"

    /**
     * A refusal counts as decided; any other state, such as an error, does not.
     */
    val decided: Boolean
        get() = state == "enrolled" || state == "refused"
}
