/*
 * Passes the voucher code as given to the activity's redeemVoucher, with no check here.
 */
package com.pelnedor.app

private class RedeemVoucherLambda(private val activity: MainActivity) {
    suspend operator fun invoke(code: String): RedeemView =
        activity.redeemVoucher(code)
}
