/*
 * Reads waitingOn's current value at call time, passes it to onSubmitEnroll and returns that
 * string.
 */
package com.pelnedor.app

import androidx.compose.runtime.MutableState

internal suspend fun submitEnrollment(
    onSubmitEnroll: Function1<String, String>,
    waitingOn: MutableState<String>,
): String = onSubmitEnroll(waitingOn.value)
