/*
 * Holds every argument of one enrollment screen call and hands them back to restartEnrollScreen
 * when invoked with a fresh Composer and flags. The fields are kept exactly as given at
 * construction, so each restart sees the same values and callbacks.
 */
package com.pelnedor.app

import androidx.compose.runtime.Composer

/** Runs the enrollment composable again with its captured arguments when its scope recomposes. */
class EnrollScreenRestart(
    val inAdvanced: Boolean,
    val submitted: Boolean,
    val decision: EnrollView,
    val busy: Boolean,
    val token: String,
    val enrolled: Boolean,
    val longWait: Boolean,
    val requestShown: Boolean,
    val checkEverySeconds: Long,
    val onTokenChange: Function1<*, *>,
    val onSubmit: Function1<*, *>,
    val onShare: Function1<*, *>,
    val onCopy: Function1<*, *>,
    val onCheckEnroll: Function2<*, *, *>,
    val onDecision: Function1<*, *>,
    val onBusy: Function1<*, *>,
    val onReset: Function0<*>,
    val changed: Int,
    val changed1: Int,
) : Function2<Composer, Int, Any?> {
    /**
     * The changed and changed1 masks come from construction, while flags comes new with each call.
     * All of them are passed through unchanged, and whatever restartEnrollScreen returns is
     * returned.
     */
    override fun invoke(composer: Composer, flags: Int): Any? {
        // Arguments are positional, so their order must match restartEnrollScreen's parameters.
        // Swapping two same-typed fields, such as inAdvanced and submitted, would still compile
        // but pass the wrong values.
        return restartEnrollScreen(inAdvanced, submitted, decision, busy, token, enrolled, longWait, requestShown, checkEverySeconds, onTokenChange, onSubmit, onShare, onCopy, onCheckEnroll, onDecision, onBusy, onReset, changed, changed1, composer, flags)
    }
}
