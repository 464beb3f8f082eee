package com.pelnedor.app

/** Whether the trial offer is open, and when it reopens. */
data class TrialOfferView(val open: Boolean, val reopensAt: Long)
