/*
 * Defines a dark Material 3 colour scheme built on one accent colour over warm near-black
 * surfaces, and a UsvaTheme wrapper that applies it to composable content. Primary, secondary and
 * tertiary roles share the same accent and container colours, so components look alike whatever
 * role they take. UsvaSurface repeats the scheme's surfaceContainer value and UsvaScrim is the
 * background colour at 62% alpha, for code that needs these colours directly. The accent matches
 * StatusPalette's attention colour and the error colour matches its fault colour.
 */
package com.pelnedor.app

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// A small dark theme.
private val UsvaScheme = darkColorScheme(
    primary = Color(0xFFF5B168),
    onPrimary = Color(0xFF2A1508),
    primaryContainer = Color(0xFF33241A),
    onPrimaryContainer = Color(0xFFF5B168),
    inversePrimary = Color(0xFF8A5220),
    secondary = Color(0xFFF5B168),
    onSecondary = Color(0xFF2A1508),
    secondaryContainer = Color(0xFF33241A),
    onSecondaryContainer = Color(0xFFF5B168),
    tertiary = Color(0xFFF5B168),
    onTertiary = Color(0xFF2A1508),
    tertiaryContainer = Color(0xFF33241A),
    onTertiaryContainer = Color(0xFFF5B168),
    background = Color(0xFF14100F),
    onBackground = Color(0xFFEFE7DF),
    surface = Color(0xFF14100F),
    onSurface = Color(0xFFEFE7DF),
    surfaceVariant = Color(0xFF302825),
    onSurfaceVariant = Color(0xFF9E938A),
    surfaceTint = Color(0xFFF5B168),
    inverseSurface = Color(0xFFEFE7DF),
    inverseOnSurface = Color(0xFF34291F),
    surfaceContainerHighest = Color(0xFF302825),
    surfaceContainerHigh = Color(0xFF261F1B),
    surfaceContainer = Color(0xFF1E1815),
    surfaceContainerLow = Color(0xFF1A1512),
    surfaceContainerLowest = Color(0xFF100C0B),
    surfaceDim = Color(0xFF14100F),
    surfaceBright = Color(0xFF3A302B),
    outline = Color(0xFF6B5F57),
    outlineVariant = Color(0xFF302825),
    error = Color(0xFFFF8A80),
    onError = Color(0xFF4A0F0C),
    errorContainer = Color(0xFF5C1B18),
    onErrorContainer = Color(0xFFFFDAD6),
)

/** Solid surface colour. */
val UsvaSurface = Color(0xFF1E1815)

/** Scrim behind overlays at 62% alpha. */
val UsvaScrim = Color(0xFF14100F).copy(alpha = 0.62f)

/**
 * Only the colour scheme is replaced; typography and shapes keep MaterialTheme defaults.
 */
@Composable
fun UsvaTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = UsvaScheme,
        content = content,
    )
}
