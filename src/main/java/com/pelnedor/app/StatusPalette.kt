/*
 * Maps tunnel state strings to status colours, grouping in-progress and blocking states under one
 * attention colour.
 */
package com.pelnedor.app

import androidx.compose.ui.graphics.Color

// Status palette — meaning, not decoration.
object StatusPalette {
    private val connected = Color(0xFF6FD08C)
    private val fault = Color(0xFFFF8A80) // leak, error
    private val idle = Color(0xFF9E938A)

    fun good()      = connected // connected
    fun attention() = Color(0xFFF5B168) // connecting, reconnecting, blocking

    /**
     * Matching is exact, so unknown or differently cased states, including disconnected, fall to
     * idle; forState("leak") returns fault.
     */
    fun forState(state: String): Color = when (state) {
        "connected" -> good()
        "connecting", "reconnecting", "blocking" -> attention()
        "error", "leak" -> fault
        else -> idle
    }
}
