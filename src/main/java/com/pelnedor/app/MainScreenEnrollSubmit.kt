/*
 * Submits the pending token's current value, returning the callback's result.
 */
package com.pelnedor.app

import androidx.compose.runtime.MutableState

suspend fun submitEnroll(onSubmitEnroll: (String) -> String, pendingToken: MutableState<String>): String =
    onSubmitEnroll(pendingToken.value)
