/*
 * A Compose calculator UI whose App switches between a calculator screen and a settings screen. A
 * `rev` counter ties them together: every settings change or return bumps it, so values remembered
 * from `Store` are read again. CalcScreen keeps only a saveable token list and a result flag, and
 * it rebuilds an `Expr` from those tokens on every recomposition. Key presses map each key to a
 * new `Expr` and write its tokens back, and a successful '=' also appends a line to the store's
 * history. Settings flips two store flags and lists that history.
 */
package org.ralnelin.app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import java.math.BigDecimal
import java.math.RoundingMode
import org.ralnelin.app.data.Expr
import org.ralnelin.app.data.Ops
import org.ralnelin.app.data.Store

val Matcha = Color(0xFF6E9A4E)      // equals key and results — matcha green
val MatchaTint = Color(0xFFDCE9CF)  // soft green tint

@Composable
fun App() {
    val ctx = LocalContext.current
    // Built once per App composition from the current context; both screens share this instance.
    val store = remember { Store(ctx) }
    // Saveable, so Settings stays open across configuration changes.
    var settingsOpen by rememberSaveable { mutableStateOf(false) }
    // Keeps the calculator's saved input while Settings is shown in its place.
    val saved = rememberSaveableStateHolder()
    var rev by remember { mutableIntStateOf(0) }           // re-read settings after a change
    // Android back: return to the calculator instead of exiting the app.
    BackHandler(enabled = settingsOpen) { settingsOpen = false; rev++ }
    Box(Modifier.fillMaxSize().background(C.Cream).systemBarsPadding()) {
        // Leaving Settings bumps `rev`, and so does the `changed` callback, so CalcScreen re-reads
        // its flags and the history list reloads after a toggle or clear.
        if (settingsOpen) SettingsScreen(store, rev, { rev++ }) { settingsOpen = false; rev++ }
        else saved.SaveableStateProvider("calc") { CalcScreen(store, rev) { settingsOpen = true } }
    }
}

@Composable
fun CalcScreen(store: Store, rev: Int, openSettings: () -> Unit) {
    // tokens are the source of truth
    val tokensState = rememberSaveable { mutableStateOf(listOf<String>()) }
    val tokens by tokensState
    val showResultState = rememberSaveable { mutableStateOf(false) } // true after '=' until the next key
    val showResult by showResultState
    // Rebuilt from `tokens` each recomposition; the token list is the only input state kept.
    val exp = Expr(tokens)
    val haptic = LocalHapticFeedback.current
    // Read from the store only when `rev` changes, so a store write without a `rev` bump is not
    // seen here.
    val vibrate = remember(rev) { store.vibrate }
    val bigText = remember(rev) { store.bigText }

    // Null when `value()` gives null; division by zero becomes a message string, which the preview
    // later spots by its "Can't" prefix.
    val result = try { exp.value()?.let { Expr.format(it) } } catch (_: ArithmeticException) { "Can't divide by 0" }

    Column(Modifier.fillMaxSize().padding(horizontal = 14.dp, vertical = 10.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            T("Calculator", 18, FontWeight.Bold, C.Maroon, modifier = Modifier.weight(1f))
            Box(
                Modifier.size(48.dp).clip(CircleShape).background(C.Chip)
                    .clickable(role = Role.Button, onClick = openSettings).semantics { contentDescription = "Settings" },
                contentAlignment = Alignment.Center
            ) { T("⚙️", 22, lineMult = 1f) }
        }
        // display
        Column(
            Modifier.fillMaxWidth().weight(0.9f).clip(RoundedCornerShape(24.dp)).background(C.Card).padding(18.dp),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.End
        ) {
            // An empty expression still shows "0".
            val shown = if (exp.isEmpty) "0" else exp.shown()
            if (showResult) {
                // After '=', the tokens hold the single result number, so `value()` returns it; a
                // null value falls back to zero.
                val txt = Expr.format(exp.value() ?: BigDecimal.ZERO)
                // With long text the size shrinks: a 20-character result with bigText off gets 52
                // * 0.65 = 33.8, truncated to 33.
                T(txt, fit(txt, if (bigText) 64 else 52), FontWeight.Bold, align = TextAlign.End, lineMult = 1.15f)
            } else {
                T(shown, fit(shown, if (bigText) 44 else 36), FontWeight.Medium, align = TextAlign.End, lineMult = 1.2f)
                // The live preview appears only with more than one token, so a lone number is not
                // echoed below itself.
                if (result != null && exp.tokens.size > 1) {
                    T("= $result", if (bigText) 30 else 24, FontWeight.Bold,
                        color = if (result.startsWith("Can't")) Color(0xFFB0432C) else Matcha, align = TextAlign.End)
                }
            }
        }
        // keypad — 5 rows of equal-size keys filling the space
        val rows = listOf(listOf("C","⌫","%","÷"), listOf("7","8","9","×"), listOf("4","5","6","−"), listOf("1","2","3","+"), listOf("±","0",".","="))
        // The weights 0.9 and 1.6 split the spare height between the display and the keypad.
        Column(Modifier.fillMaxWidth().weight(1.6f), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            rows.forEach { row ->
                Row(Modifier.fillMaxWidth().weight(1f), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Each key gets its own handler, built from the current `exp` and the two
                    // shared state holders.
                    row.forEach { k -> Key(k, Modifier.weight(1f), bigText, KeyPressAction(k, vibrate, haptic, exp, store, tokensState, showResultState)) }
                }
            }
        }
    }
}

/**
 * Vibrates first if enabled, then derives a new `Expr` from `exp` by key and stores its tokens
 * into `input`; on a successful '=' it also sets `showResult` and records history.
 */
fun onKeyPress(
    k: String, vibrate: Boolean, haptic: HapticFeedback, exp: Expr, store: Store,
    input: MutableState<List<String>>, showResult: MutableState<Boolean>
) {
    if (vibrate) haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
    // Any key ends result mode, and `fresh` remembers whether a result was shown so digits, '.'
    // and '⌫' can start over instead of editing it.
    val fresh = showResult.value; showResult.value = false
    var e = exp
    // '±' and '%' are matched before the `Ops` check, and any key matched neither by name nor by
    // `Ops` is treated as a digit; an operator after a result continues from that result.
    when (k) {
        "C" -> e = Expr(emptyList())
        "=" -> {
            // A division by zero is treated like no value, so '=' leaves the tokens unchanged.
            val r = try { e.value() } catch (_: ArithmeticException) { null }
            // Pressing '=' on a single token does nothing, so a bare number never enters history.
            if (r != null && exp.tokens.size > 1) {
                // History entries read like "12 + 3 = 15", using the shown form of the expression
                // before evaluation.
                store.addHistory(exp.shown() + " = " + Expr.format(r)); showResult.value = true
                // The result is rounded to 10 decimal places, then its trailing zeros are stripped
                // and it is written in plain form: 2 ÷ 3 gives "0.6666666667", and 100 stays "100"
                // rather than "1E+2".
                e = Expr(listOf(r.setScale(10, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()))
            }
        }
        "±" -> e = e.sign()
        "%" -> e = e.percent()
        "⌫" -> e = if (fresh) Expr(emptyList()) else e.back()
        "." -> { if (fresh) e = Expr(); e = e.dot() }
        in Ops -> e = e.op(k)
        else -> { if (fresh) e = Expr(); e = e.digit(k) }   // any digit starts a fresh number after '='
    }
    // Every branch ends here, so an unchanged `e` simply writes back the same token list.
    input.value = e.tokens
}

// Shrinks the font size for long text.
fun fit(s: String, max: Int): Int = when {
    // Lengths are checked longest first, so a 30-character string gets half size, not 0.65.
    s.length > 26 -> (max * 0.5f).toInt()
    s.length > 18 -> (max * 0.65f).toInt()
    s.length > 11 -> (max * 0.8f).toInt()
    else -> max
}

@Composable
fun Key(k: String, modifier: Modifier, bigText: Boolean, onClick: () -> Unit) {
    // The colour pair comes from the key's group: operators, equals, function keys, or digits and
    // point.
    val (bg, fg) = when (k) {
        "÷", "×", "−", "+" -> C.Maroon to Color.White
        "=" -> Matcha to Color.White
        "⌫", "±", "%", "C" -> C.Chip to C.Maroon
        else -> C.Card to C.Ink
    }
    // Screen readers hear spoken names for the symbol keys; digits are read as their own
    // character.
    Box(
        modifier.fillMaxHeight().clip(RoundedCornerShape(22.dp)).background(bg).clickable(role = Role.Button, onClick = onClick)
            .semantics { contentDescription = when (k) { "÷" -> "Divide"; "×" -> "Times"; "−" -> "Minus"; "+" -> "Plus"; "=" -> "Equals"; "⌫" -> "Delete"; "±" -> "Plus or minus"; "%" -> "Percent"; "C" -> "Clear"; "." -> "Point"; else -> k } },
        contentAlignment = Alignment.Center
    ) {
        // `k[0]` assumes every key label is non-empty, which holds for the fixed rows above.
        T(k, if (bigText) 34 else 28, if (k[0].isDigit() || k == ".") FontWeight.Medium else FontWeight.Bold, color = fg, lineMult = 1f)
    }
}

@Composable
fun SettingsScreen(store: Store, rev: Int, changed: () -> Unit, back: () -> Unit) {
    // History is reloaded only when `rev` changes, which each `changed()` call triggers.
    val history = remember(rev) { store.history() }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            BackButton(back)
            T("Settings", 22, FontWeight.Bold, C.Maroon)
        }
        // Each toggle writes the store first, then calls `changed()` so both screens re-read the
        // new flag.
        Toggle("Buzz when I tap a key", store.vibrate) { store.vibrate = it; changed() }
        Toggle("Bigger numbers", store.bigText) { store.bigText = it; changed() }

        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(top = 12.dp)) {
            T("HISTORY", 12, FontWeight.Bold, C.Soft, modifier = Modifier.weight(1f))
            // The Clear link shows only when there is history to clear.
            if (history.isNotEmpty()) T("Clear", 14, color = C.Soft,
                modifier = Modifier.clickable(role = Role.Button) { store.clearHistory(); changed() }.padding(8.dp))
        }
        if (history.isEmpty()) T("Your answers will show up here.", 14, color = C.Soft)
        history.forEach { h ->
            Box(Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(C.Card).padding(horizontal = 14.dp, vertical = 10.dp)) {
                T(h, 15)
            }
        }
    }
}

@Composable
fun Toggle(label: String, checked: Boolean, set: (Boolean) -> Unit) {
    // The whole row acts as the switch and asks the caller to flip `checked`; the state itself
    // lives with the caller.
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(C.Card)
            .clickable(role = Role.Switch) { set(!checked) }.padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        T(label, 16, modifier = Modifier.weight(1f))
        // The track turns green and the knob moves to the end when checked.
        Box(
            Modifier.size(width = 52.dp, height = 30.dp).clip(RoundedCornerShape(15.dp))
                .background(if (checked) Matcha else C.Line).padding(3.dp),
            contentAlignment = if (checked) Alignment.CenterEnd else Alignment.CenterStart
        ) { Box(Modifier.size(24.dp).clip(CircleShape).background(Color.White)) }
    }
}
