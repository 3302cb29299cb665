package org.ralnelin.app

import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Test
import org.ralnelin.app.data.Expr

// Expr's rules that the keypad tests do not reach.
class ExprTest {
    private fun type(vararg steps: (Expr) -> Expr) = steps.fold(Expr()) { e, step -> step(e) }

    @Test fun inputRules() {
        val fifteen = "123456789012345"
        assertEquals(listOf(fifteen), fifteen.fold(Expr()) { e, c -> e.digit("$c") }.digit("6").tokens)
        assertEquals(listOf("5"), type({ it.digit("0") }, { it.digit("5") }).tokens)
        assertEquals(listOf("8", "−"), type({ it.digit("8") }, { it.op("+") }, { it.op("−") }).tokens)
        assertEquals(listOf("50%", "×", "2"), type({ it.digit("5") }, { it.digit("0") }, { it.percent() }, { it.digit("2") }).tokens)
        assertEquals(listOf("0.5"), type({ it.dot() }, { it.dot() }, { it.digit("5") }).tokens)
        assertEquals(listOf("-"), type({ it.op("−") }, { it.op("+") }).tokens)
        assertEquals(listOf("-5"), type({ it.digit("5") }, { it.sign() }, { it.sign() }, { it.sign() }).tokens)
        assertEquals(listOf("3", "+", "-4"), type({ it.digit("3") }, { it.op("+") }, { it.sign() }, { it.digit("4") }).tokens)
        assertEquals(listOf("1"), type({ it.digit("1") }, { it.digit("2") }, { it.back() }).tokens)
        assertEquals(listOf("1"), type({ it.digit("1") }, { it.op("+") }, { it.back() }).tokens)
        assertEquals(emptyList<String>(), type({ it.digit("5") }, { it.sign() }, { it.back() }).tokens)
    }

    @Test fun valuesAndFormat() {
        assertEquals(BigDecimal("1"), Expr(listOf("50%", "×", "2")).value()!!.stripTrailingZeros())
        assertEquals("0.3333333333", Expr.format(Expr(listOf("1", "÷", "3")).value()!!))
        assertEquals("10", Expr.format(BigDecimal("1E+1")))
        assertEquals("1E15", Expr.format(BigDecimal("1000000000000000")))
        assertEquals("\u22121.5E\u221210", Expr.format(BigDecimal("-1.5E-10")))
        assertEquals("999,999,999,999,999", Expr.format(BigDecimal("999999999999999")))
    }
}
