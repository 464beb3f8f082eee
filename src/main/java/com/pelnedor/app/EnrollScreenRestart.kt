package com.pelnedor.app

import androidx.compose.runtime.Composer

/** Runs the enrollment composable again with its captured arguments when its scope recomposes. */
class EnrollScreenRestart(
    val flag0: Boolean,
    val flag1: Boolean,
    val enrollView: EnrollView,
    val flag3: Boolean,
    val text4: String,
    val flag5: Boolean,
    val flag6: Boolean,
    val flag7: Boolean,
    val number8: Long,
    val handler9: Function1<*, *>,
    val handler10: Function1<*, *>,
    val handler11: Function1<*, *>,
    val handler12: Function1<*, *>,
    val callback13: Function2<*, *, *>,
    val handler14: Function1<*, *>,
    val handler15: Function1<*, *>,
    val action16: Function0<*>,
    val changed: Int,
    val changed1: Int,
) : Function2<Composer, Int, Any?> {
    /**
     * The composer and flags come from Compose when this scope recomposes.
     */
    override fun invoke(composer: Composer, flags: Int): Any? {
        // Order must follow restartEnrollScreen's parameters, since adjacent Boolean flags and
        // Function1 handlers would accept a swap without a compile error.
        return restartEnrollScreen(flag0, flag1, enrollView, flag3, text4, flag5, flag6, flag7, number8, handler9, handler10, handler11, handler12, callback13, handler14, handler15, action16, changed, changed1, composer, flags)
    }
}
