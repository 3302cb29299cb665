/*
 * Sets up the app's typography and two shared building blocks. AppTheme provides the Lexend family
 * through a composition local, and T reads that local each time it composes. A T drawn outside
 * AppTheme therefore falls back to FontFamily.Default. BackButton builds on T, placing one glyph
 * inside a clipped circular chip. It carries a "Back" content description, which is how the tests
 * and screen readers find it.
 */
package org.ralnelin.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.ralnelin.app.R

/**
 * Only the Normal, Medium and Bold weights have their own font files here.
 */
private val Lexend = FontFamily(
    Font(R.font.lexend_regular, FontWeight.Normal),
    Font(R.font.lexend_medium, FontWeight.Medium),
    Font(R.font.lexend_bold, FontWeight.Bold)
)

// The font family that T draws in; AppTheme sets it.
private val LocalFontFamily = staticCompositionLocalOf<FontFamily> { FontFamily.Default }

/**
 * Wrap each screen's content in this, or its texts lose the Lexend family.
 */
@Composable
fun AppTheme(content: @Composable () -> Unit) {
    // With staticCompositionLocalOf, changing the provided value recomposes the whole content.
    // Lexend is a fixed val, so it never changes here.
    CompositionLocalProvider(LocalFontFamily provides Lexend, content = content)
}

// The app's one text primitive: size in sp, line height of size × lineMult.
@Composable
fun T(
    text: String,
    size: Int,
    weight: FontWeight = FontWeight.Normal,
    color: Color = C.Ink,
    modifier: Modifier = Modifier,
    align: TextAlign = TextAlign.Start,
    lineMult: Float = 1.3f
) {
    // Example: size 22 with lineMult 1f gives 22sp text on a 22sp line, while the default 1.3
    // would give a 28.6sp line.
    BasicText(
        text, modifier,
        TextStyle(color = color, fontSize = size.sp, fontWeight = weight, fontFamily = LocalFontFamily.current,
            textAlign = align, lineHeight = (size * lineMult).sp)
    )
}

// The Settings header's back control, drawn like the calculator's settings chip.
@Composable
fun BackButton(back: () -> Unit) {
    // The 48dp box is the touch target. clip comes before background and clickable, so both the
    // fill and the press ripple follow the circle.
    Box(
        Modifier.size(48.dp).clip(CircleShape).background(C.Chip)
            .clickable(role = Role.Button, onClick = back).semantics { contentDescription = "Back" },
        contentAlignment = Alignment.Center
    ) { T("←", 22, FontWeight.Bold, C.Maroon, lineMult = 1f) }
}
