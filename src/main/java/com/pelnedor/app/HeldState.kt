package com.pelnedor.app

/** The activation codes held on this device, as last reconciled with the service. */
data class HeldState(
    /** Codes the service does not list yet. */
    val pending: List<HeldCode>,
    /** Minutes since the oldest pending code was minted. */
    val minutes: Long,
    /** Whether a code went missing while the issued count stayed, so it never registered. */
    val neverRegistered: Boolean,
)
