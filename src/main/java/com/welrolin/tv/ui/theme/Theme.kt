/*
 * Defines three brand colours and wraps composable content in a dark TV Material theme built from
 * them.
 */
package com.welrolin.tv.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.darkColorScheme

val WelrolinBackground = Color(0xFF0B1220)
val WelrolinSurface = Color(0xFF141C2E)
val WelrolinAccent = Color(0xFF4F8CFF)

@Composable
fun WelrolinTheme(
    content: @Composable () -> Unit,
) {
    // Only primary, background and surface are overridden; every other colour role keeps the
    // darkColorScheme defaults.
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = WelrolinAccent,
            background = WelrolinBackground,
            surface = WelrolinSurface,
        ),
        content = content,
    )
}
