/*
 * Tests Expr on its own, without Android: its input rules, its evaluation and its display
 * formatting.
 */
package org.ralnelin.app

import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Test
import org.ralnelin.app.data.Expr

// Expr's rules that the keypad tests do not reach.
class ExprTest {
    @Test fun inputRules() {
        val fifteen = "123456789012345"
        // A sixteenth digit is dropped, so a number holds at most fifteen digits.
        assertEquals(listOf(fifteen), fifteen.fold(Expr()) { e, c -> e.digit("$c") }.digit("6").tokens)
        assertEquals(listOf("5"), Expr().digit("0").digit("5").tokens)
        // A second operator replaces the first. On empty input, "−" becomes a "-" sign token, and
        // the "+" after it is ignored.
        assertEquals(listOf("8", "−"), Expr().digit("8").op("+").op("−").tokens)
        assertEquals(listOf("-"), Expr().op("−").op("+").tokens)
        // A second percent is ignored, and a digit after a percent brings in an implied ×.
        assertEquals(listOf("50%", "×", "2"), Expr().digit("5").digit("0").percent().percent().digit("2").tokens)
        assertEquals(listOf("0.5"), Expr().dot().dot().digit("5").tokens)
        // Each sign press toggles the sign, so three presses on 5 leave -5.
        assertEquals(listOf("-5"), Expr().digit("5").sign().sign().sign().tokens)
        assertEquals(listOf("3", "+", "-4"), Expr().digit("3").op("+").sign().digit("4").tokens)
        assertEquals(listOf("1"), Expr().digit("1").digit("2").back().tokens)
        assertEquals(listOf("1"), Expr().digit("1").op("+").back().tokens)
        assertEquals(emptyList<String>(), Expr().digit("5").sign().back().tokens)
    }

    @Test fun valuesAndFormat() {
        // Division keeps twenty decimal places, and the last one is rounded.
        assertEquals(BigDecimal("0.66666666666666666667"), Expr(listOf("2", "÷", "3")).value())
        assertEquals(BigDecimal("1.0"), Expr(listOf("50%", "×", "2")).value())
        // Format cuts the value to ten decimals and writes 1E+1 as plain 10. It groups up to
        // fifteen digits, switches to E notation at sixteen, and writes minus as U+2212.
        assertEquals("0.6666666667", Expr.format(BigDecimal("0.66666666666666666667")))
        assertEquals("10", Expr.format(BigDecimal("1E+1")))
        assertEquals("999,999,999,999,999", Expr.format(BigDecimal("999999999999999")))
        assertEquals("1E15", Expr.format(BigDecimal("1000000000000000")))
        assertEquals("\u22121.5E\u221210", Expr.format(BigDecimal("-1.5E-10")))
    }
}
