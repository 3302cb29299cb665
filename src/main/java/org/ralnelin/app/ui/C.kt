/*
 * Defines one shared palette of fixed colors, each written as a 0xAARRGGBB literal whose alpha
 * byte is FF, so every color is fully opaque.
 */
package org.ralnelin.app.ui

import androidx.compose.ui.graphics.Color

// Palette
object C {
    /**
     * Changing a literal here changes every caller that reads the color by name.
     */
    val Cream = Color(0xFFF6EFE4)
    val Card = Color(0xFFFFFBF5)
    val Chip = Color(0xFFEFE3D2)
    val Line = Color(0xFFE3D3BD)
    val Maroon = Color(0xFF7A1F2B)
    val Ink = Color(0xFF2A1A1C)
    val Soft = Color(0xFF6B5A57)
    val Rose = Color(0xFFEBD3CC)
    val Rose2 = Color(0xFFDDB3AA)
    val Rose3 = Color(0xFFF1D9D3)
    val Saffron = Color(0xFFC9822B)
    val Glow = Color(0xFFF4D58D)

    /**
     * A second group of the same palette, kept apart from the first and named with the Night
     * prefix.
     */
    val Night = Color(0xFF1E1012)
    val Night2 = Color(0xFF2E1A1C)
    val Night3 = Color(0xFF3A2226)
    val NightLine = Color(0xFF5A3A3E)
    val NightSoft = Color(0xFFC9B8AE)
}
