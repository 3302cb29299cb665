/*
 * Wraps one key's click as a plain function object, so the key grid can hold a ready action per
 * key and pass it around like any other lambda.
 */
package org.ralnelin.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import org.ralnelin.app.data.Expr
import org.ralnelin.app.data.Store

// Click action of a key in the key grid
class KeyPressAction(
    private val text: String,
    private val vibrate: Boolean,
    private val haptic: HapticFeedback,
    private val expr: Expr,
    private val store: Store,
    private val input: MutableState<List<String>>,
    private val showResult: MutableState<Boolean>
) : () -> Unit {
    /**
     * Each key holds its own captured arguments, and onKeyPress writes its changes through the
     * shared input and showResult states.
     */
    override fun invoke() {
        // The expr passed in is fixed when the action is built, which is why the test builds a new
        // action with Expr(input.value) for each press.
        onKeyPress(text, vibrate, haptic, expr, store, input, showResult)
    }
}
