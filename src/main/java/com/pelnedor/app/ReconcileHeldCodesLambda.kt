package com.pelnedor.app

/** Reconciles the codes held on this device. */
private class ReconcileHeldCodesLambda(private val activity: MainActivity) {
    /**
     * Suspends for the whole reconcile; any thrown exception propagates unchanged.
     */
    suspend operator fun invoke(): HeldState = activity.reconcileHeldCodes()
}
