/*
 * Keeps the arguments of one form screen call so they can be replayed through restartFormScreen
 * each time it is invoked with a Composer and flags. Every field is kept as it was given at
 * construction.
 */
package com.pelnedor.app

import androidx.compose.runtime.Composer

/** Runs the form composable again with its captured arguments when its scope recomposes. */
class FormScreenRestart(
    val onConfirmNumber: Function0<*>,
    val onRedeem: Function2<*, *, *>,
    val numberUnconfirmed: Boolean,
    val devicePubkey: String,
    val onApply: Function1<*, *>,
    val onAskTrial: Function2<*, *, *>,
    val onShare: Function1<*, *>,
    val accountNumber: String,
    val onNumberToShare: Function1<*, *>,
    val onSaveTrialTag: Function1<*, *>,
    val onFetchStoredAccount: Function1<*, *>,
    val onResetEnrollment: Function0<*>,
    val onJoined: Function0<*>,
    val changed: Int,
    val changed1: Int,
) : Function2<Composer, Int, Any?> {
    /**
     * The flags value is new on each call, while changed and changed1 stay fixed from
     * construction. The result of restartFormScreen is returned as is.
     */
    override fun invoke(composer: Composer, flags: Int): Any? {
        // Order is positional. For example, swapping onConfirmNumber and onResetEnrollment, both
        // Function0, would compile and silently wire the wrong callbacks.
        return restartFormScreen(onConfirmNumber, onRedeem, numberUnconfirmed, devicePubkey, onApply, onAskTrial, onShare, accountNumber, onNumberToShare, onSaveTrialTag, onFetchStoredAccount, onResetEnrollment, onJoined, changed, changed1, composer, flags)
    }
}
