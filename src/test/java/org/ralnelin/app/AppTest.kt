/*
 * Drives the running MainActivity under Robolectric through its semantics tree. It checks what the
 * calculator shows, what Store keeps, and how settings and back navigation behave. Keys are tapped
 * by content description, and display texts are told apart from keys because they have no click
 * action. History is read through a Store on the same activity, so it sees what the app saved. One
 * test calls KeyPressAction directly to check haptics and state write-back without going through
 * the UI.
 */
package org.ralnelin.app

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.TextLayoutResult
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.ralnelin.app.data.Expr
import org.ralnelin.app.data.Store
import org.ralnelin.app.ui.KeyPressAction
import org.ralnelin.app.ui.MainActivity
import org.robolectric.RobolectricTestRunner

// The jobs of shared/JOBS.md, each through MainActivity as the app starts it.
@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * The rule launches MainActivity before each test, so every test begins on the calculator
     * screen.
     */
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    // Taps keys by their content description, as a screen reader user would.
    private fun tap(vararg keys: String) = keys.forEach { rule.onNodeWithContentDescription(it).performClick() }

    // The display's texts are the ones that are not keys.
    private fun display(text: String) = rule.onNode(hasText(text) and !hasClickAction())

    /**
     * Builds a Store on the same activity the app runs in, so it reads the history the app wrote.
     */
    private fun history() = Store(rule.activity).history()

    @Test fun startShowsTheCalculator() {
        rule.onNodeWithText("Calculator").assertExists()
        rule.onNodeWithContentDescription("Settings").assertExists()
        display("0").assertExists()
    }

    @Test fun typingShowsGroupedInputAndLiveValue() {
        tap("1", "2", "3", "4", "Plus", "5")
        display("1,234 + 5").assertExists()
        display("= 1,239").assertExists()
    }

    @Test fun divisionByZeroShowsAMessageAndEqualsChangesNothing() {
        tap("7", "Divide", "0")
        // The error takes the place of the live value. Equals then leaves the input in place and
        // records nothing.
        display("= Can't divide by 0").assertExists()
        tap("Equals")
        display("7 ÷ 0").assertExists()
        assertEquals(emptyList<String>(), history())
    }

    @Test fun equalsShowsTheValueAddsHistoryAndLaterKeysGoOnFromIt() {
        // Times binds tighter than Plus: 3 × 4 = 12, then 2 + 12 = 14. The history line keeps the
        // input as typed.
        tap("2", "Plus", "3", "Times", "4", "Equals")
        display("14").assertExists()
        assertEquals(listOf("2 + 3 × 4 = 14"), history())
        // After Equals, an operator goes on from the result 14, while a digit (5 below) starts a
        // new input.
        tap("Times", "2")
        display("14 × 2").assertExists()
        display("= 28").assertExists()
        tap("Equals", "5")
        display("5").assertExists()
    }

    @Test fun keyPressActionBuzzesWhenOnAndWritesTheStatesBack() {
        var buzzes = 0
        val haptic = object : HapticFeedback {
            override fun performHapticFeedback(hapticFeedbackType: HapticFeedbackType) { buzzes++ }
        }
        val store = Store(rule.activity)
        val input = mutableStateOf(listOf("1"))
        val showResult = mutableStateOf(true) // just after '='
        // showResult was true, so the digit replaces the shown "1" rather than appending to it.
        // The second action has vibrate false, so buzzes stays at 1.
        KeyPressAction("7", true, haptic, Expr(input.value), store, input, showResult)()
        assertEquals(listOf("7"), input.value)
        assertEquals(false, showResult.value)
        KeyPressAction("+", false, haptic, Expr(input.value), store, input, showResult)()
        assertEquals(listOf("7", "+"), input.value)
        assertEquals(1, buzzes)
    }

    @Test fun settingsAreKeptAndTheCalculatorUsesThem() {
        tap("Settings")
        rule.onNodeWithText("Bigger numbers").performClick()
        rule.onNodeWithText("Buzz when I tap a key").performClick()
        // Each default passed below is the opposite of the expected value, so the asserts also
        // fail if a key was never written.
        val prefs = rule.activity.getSharedPreferences("calc", Context.MODE_PRIVATE)
        assertEquals(true, prefs.getBoolean("big", false))
        assertEquals(false, prefs.getBoolean("vibrate", true))
        tap("Back")
        // recreate() rebuilds the activity, so the 44sp size must come from the stored setting,
        // not from in-memory state.
        rule.activityRule.scenario.recreate()
        val layouts = mutableListOf<TextLayoutResult>()
        display("0").performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
        assertEquals(44f, layouts.single().layoutInput.style.fontSize.value)
    }

    @Test fun historyListsAnswersNewestFirstAndClears() {
        tap("1", "Plus", "1", "Equals", "2", "Times", "3", "Equals", "Settings")
        // Matching " = " picks out the history rows, which must be listed newest first.
        val answers = rule.onAllNodes(hasText(" = ", substring = true)).fetchSemanticsNodes()
            .map { it.config[SemanticsProperties.Text].single().text }
        assertEquals(listOf("2 × 3 = 6", "1 + 1 = 2"), answers)
        rule.onNodeWithText("Clear").performClick()
        rule.onNodeWithText("Your answers will show up here.").assertExists()
        rule.onNodeWithText("Clear").assertDoesNotExist()
    }

    @Test fun storeKeepsTheNewestFiftyAnswers() {
        val store = Store(rule.activity)
        repeat(51) { store.addHistory("$it") }
        // Adding "0" to "50" gives 51 entries. The newest fifty are kept and "0" is dropped.
        assertEquals((50 downTo 1).map { "$it" }, store.history())
    }

    @Test fun backButtonAndAndroidBackReturnToTheCalculatorWithItsInput() {
        tap("1", "2", "Settings", "Back")
        display("12").assertExists()
        tap("Settings")
        // Lets the Settings screen settle before the system back is sent on the UI thread.
        rule.waitForIdle()
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        display("12").assertExists()
    }
}
