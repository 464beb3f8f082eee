package com.pelnedor.app

/** Minimal account info for the UI. */
data class AccountView(
    val ref: String,
    val state: String,
    val maxDevices: Long,
    val paidThroughUnix: Long,
    val entitled: Boolean,
    /** Enrolled-device count, or -1 when unknown. */
    val devicesUsed: Long = -1,
    /** Enrolment tokens not yet redeemed; each one holds a slot. */
    val tokensPending: Long = -1,
    /** Whether this account is a trial. */
    val trial: Boolean = false,
    /** When a capped trial's cap ends (unix seconds), 0 when not capped. */
    val cappedUntil: Long = 0,
) {
    /** Free device slots, with pending tokens counted as taken. -1 when the used count is unknown. */
    val freeSlots: Long
        get() {
            // The used count is unknown, so no free-slot figure can be given.
            if (devicesUsed < 0) return -1
            // Unknown pending (-1) counts as none, and the result never drops below 0. For
            // example, 5 max, 2 used, 1 pending gives 2; 5, 4, 3 gives 0.
            return maxOf(0, maxDevices - devicesUsed - maxOf(0, tokensPending))
        }

    /** Whether a trial is still capped at [nowUnix]. */
    fun cappedAt(nowUnix: Long): Boolean = trial && cappedUntil > nowUnix
}
