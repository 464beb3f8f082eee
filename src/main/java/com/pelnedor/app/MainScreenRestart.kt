package com.pelnedor.app

import androidx.compose.runtime.Composer

/** Runs the screen composable again with its captured arguments when its scope recomposes. */
class MainScreenRestart(
    val text0: String,
    val text1: String,
    val text2: String,
    val flag3: Boolean,
    val flag4: Boolean,
    val text5: String,
    val callback6: Function2<*, *, *>,
    val action7: Function0<*>,
    val action8: Function0<*>,
    val callback9: Function2<*, *, *>,
    val action10: Function0<*>,
    val action11: Function0<*>,
    val action12: Function0<*>,
    val number13: Int,
    val handler14: Function1<*, *>,
    val flag15: Boolean,
    val handler16: Function1<*, *>,
    val handler17: Function1<*, *>,
    val action18: Function0<*>,
    val callback19: Function2<*, *, *>,
    val handler20: Function1<*, *>,
    val callback21: Function2<*, *, *>,
    val number22: Long,
    val handler23: Function1<*, *>,
    val handler24: Function1<*, *>,
    val flag25: Boolean,
    val action26: Function0<*>,
    val action27: Function0<*>,
    val handler28: Function1<*, *>,
    val handler29: Function1<*, *>,
    val handler30: Function1<*, *>,
    val handler31: Function1<*, *>,
    val action32: Function0<*>,
    val flag33: Boolean,
    val action34: Function0<*>,
    val changed: Int,
    val changed1: Int,
    val changed2: Int,
    val changed3: Int,
) : Function2<Composer, Int, Any?> {
    /**
     * Compose calls this with the composer of the scope being recomposed, and the flags are
     * forwarded as given.
     */
    override fun invoke(composer: Composer, flags: Int): Any? {
        // Arguments are positional, so their order must follow restartMainScreen's parameters.
        // Many share a type, so swapping two Function0 actions would still compile but reach the
        // wrong slot.
        return restartMainScreen(text0, text1, text2, flag3, flag4, text5, callback6, action7, action8, callback9, action10, action11, action12, number13, handler14, flag15, handler16, handler17, action18, callback19, handler20, callback21, number22, handler23, handler24, flag25, action26, action27, handler28, handler29, handler30, handler31, action32, flag33, action34, changed, changed1, changed2, changed3, composer, flags)
    }
}
