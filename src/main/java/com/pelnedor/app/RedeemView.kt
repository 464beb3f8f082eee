package com.pelnedor.app

/** Result of redeeming a code. */
data class RedeemView(val number: String, val retried: Boolean, val error: String)
