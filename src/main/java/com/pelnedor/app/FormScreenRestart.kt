package com.pelnedor.app

import androidx.compose.runtime.Composer

/** Runs the form composable again with its captured arguments when its scope recomposes. */
class FormScreenRestart(
    val action0: Function0<*>,
    val callback1: Function2<*, *, *>,
    val flag2: Boolean,
    val text3: String,
    val handler4: Function1<*, *>,
    val callback5: Function2<*, *, *>,
    val handler6: Function1<*, *>,
    val text7: String,
    val handler8: Function1<*, *>,
    val handler9: Function1<*, *>,
    val handler10: Function1<*, *>,
    val action11: Function0<*>,
    val action12: Function0<*>,
    val changed: Int,
    val changed1: Int,
) : Function2<Composer, Int, Any?> {
    override fun invoke(composer: Composer, flags: Int): Any? {
        // Order must follow restartFormScreen's parameters, since its Function1 handlers would
        // accept a swap silently. Both changed masks pass through as captured.
        return restartFormScreen(action0, callback1, flag2, text3, handler4, callback5, handler6, text7, handler8, handler9, handler10, action11, action12, changed, changed1, composer, flags)
    }
}
