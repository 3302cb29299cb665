package org.ralnelin.app.data

import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/** Calculation engine holding only input tokens; the shown text is derived by [pretty].
    No Android dependency. */
class Expr(val tokens: List<String> = emptyList()) {

    private val lastToken: String? get() = tokens.lastOrNull()
    private fun lastIsNumber(): Boolean {
        val t = lastToken ?: return false
        return t !in Ops
    }

    /** Append a digit '0'..'9' or a pasted number. */
    fun digit(d: String): Expr {
        val last = lastToken
        return if (last == null || last in Ops) {
            Expr(tokens + d)
        } else if (last.endsWith("%")) {
            // A digit after a percentage starts a new factor: "50%" then "2" becomes 50% × 2.
            Expr(tokens + TIMES + d)
        } else {
            // cap digits: ignore a new digit once the number already has 15 digits
            if (last.replace("-", "").replace(".", "").length >= 15) return this
            // A leading zero is replaced rather than extended, so "0" then "5" gives "5", not
            // "05"; "-0" then "7" gives "-7".
            val next = if (last == "0") d else (if (last == "-0") "-" else last) + d
            Expr(tokens.dropLast(1) + next)
        }
    }

    /** Append ".", turning "123" into "123." and starting "0." if needed. */
    fun dot(): Expr {
        val last = lastToken
        return if (last == null || last in Ops) {
            Expr(tokens + "0.")
        } else if (last.contains(".") || last.endsWith("%")) {
            this
        } else {
            Expr(tokens.dropLast(1) + (last + "."))
        }
    }

    /** Append an operator. If the last token is already an operator, replace it. */
    fun op(o: String): Expr {
        // Only minus can start an expression, as a lone "-" number token.
        if (tokens.isEmpty()) return if (o == MINUS) Expr(listOf("-")) else this
        // A lone "-" is not yet a number, so an operator after it would give a value that cannot
        // be parsed.
        if (lastToken == "-") return this // don't stack operators on a lone minus
        return if (lastToken in Ops) Expr(tokens.dropLast(1) + o) else Expr(tokens + o)
    }

    /** Append "%", which marks the last number as a percentage (value = number / 100). */
    fun percent(): Expr {
        if (!lastIsNumber()) return this
        val last = lastToken!!
        return if (!last.endsWith("%") && last != "-") {
            Expr(tokens.dropLast(1) + (last + "%"))
        } else {
            this
        }
    }

    /** Toggle the sign of the last number (or begin a negative number after an operator). */
    fun sign(): Expr {
        val last = lastToken ?: return Expr(listOf("-"))
        if (last in Ops) return Expr(tokens + "-")
        // Toggling a lone "-" removes it, so no empty number token is left.
        if (last == "-") return Expr(tokens.dropLast(1))
        val toggled = if (last.startsWith("-")) last.drop(1) else "-$last"
        return Expr(tokens.dropLast(1) + toggled)
    }

    /** Backspace: strip the last character of the last numeric token, or drop a whole operator. */
    fun back(): Expr {
        val last = lastToken ?: return this
        // A single character or a sign plus one digit is removed whole, so no empty token or bare
        // "-" is left behind.
        return if (last in Ops || last.length == 1 || (last.length == 2 && last.startsWith("-"))) {
            Expr(tokens.dropLast(1))
        } else {
            Expr(tokens.dropLast(1) + last.dropLast(1))
        }
    }

    val isEmpty: Boolean get() = tokens.isEmpty()

    /** Top line: original input, tokens joined by a space. */
    fun shown(): String = tokens.joinToString(" ") { if (it !in Ops) pretty(it) else it }

    /** Bottom line value; null when the expression has no number yet. */
    fun value(): BigDecimal? {
        // drop a dangling trailing operator
        val ts = if (tokens.isNotEmpty() && tokens.last() in Ops) tokens.dropLast(1) else tokens
        if (ts.isEmpty()) return null
        // numbers at even indices, operators at odd indices
        val nums = ArrayList<BigDecimal>()
        val ops = ArrayList<String>()
        // Relies on numbers and operators alternating, which holds because op() replaces a
        // trailing operator instead of appending a second one. A lone "-" makes the whole value
        // null.
        for ((i, t) in ts.withIndex()) {
            if (i % 2 == 0) {
                nums += num(t) ?: return null
            } else {
                ops += t
            }
        }
        // pass 1: apply × and ÷
        val reducedNums = mutableListOf(nums[0])
        val rest = ArrayList<String>() // interleaved + and − operators for pass 2
        for ((i, op) in ops.withIndex()) {
            val n = nums[i + 1]
            when (op) {
                // × and ÷ fold into the latest pending number, left to right, so they bind
                // tighter: 2 + 3 × 4 leaves [2, 12] with [+] for pass 2.
                TIMES -> reducedNums[reducedNums.lastIndex] = reducedNums.last().multiply(n, MC)
                DIVIDE -> {
                    // Division by zero throws instead of returning null, so callers must catch it.
                    if (n.signum() == 0) throw ArithmeticException("divide by zero")
                    reducedNums[reducedNums.lastIndex] = reducedNums.last().divide(n, MC)
                }
                else -> { rest += op; reducedNums += n }
            }
        }
        // pass 2: apply + and −
        var result = reducedNums[0]
        for ((i, op) in rest.withIndex()) {
            val n = reducedNums[i + 1]
            result = if (op == PLUS) result.add(n, MC) else result.subtract(n, MC)
        }
        return result
    }

    companion object {
        /**
         * Every step rounds to 20 significant digits, half up.
         */
        val MC = MathContext(20, RoundingMode.HALF_UP)

        /** Parse a token into a value: a "%" suffix means divide by 100. */
        fun num(x: String): BigDecimal? {
            val isPercent = x.endsWith("%")
            // A trailing dot is accepted: "12." parses as 12, and "50%" gives 0.5.
            val core = x.removeSuffix("%").removeSuffix(".")
            if (core == "-" || core.isEmpty()) return null
            val v = core.toBigDecimalOrNull() ?: return null
            return if (isPercent) v.divide(BigDecimal(100), MC) else v
        }

        /** Insert comma thousands separators into the integer part of a numeric token. */
        fun pretty(x: String): String {
            val pct = if (x.endsWith("%")) "%" else ""
            val body = x.removeSuffix("%")
            val neg = body.startsWith("-")
            val mag = body.removePrefix("-")
            val intPart = mag.substringBefore(".")
            val frac = if (mag.contains(".")) "." + mag.substringAfter(".") else ""
            // An integer part that is not digits, such as an empty one, passes through ungrouped:
            // "1234.5" becomes "1,234.5".
            val grouped = intPart.toBigIntegerOrNull()
                ?.let { "%,d".format(Locale.US, it) } ?: intPart
            return (if (neg) MINUS else "") + grouped + frac + pct
        }

        /** Format a result for the bottom line: trim zeros, fixed up to 10 dp, grouped ints,
            falling back to scientific notation only for very large/small magnitudes. */
        fun format(b: BigDecimal): String {
            val mag = b.abs()
            // Magnitudes of 1e15 or more, or below 1e-9, switch to scientific notation; zero
            // always stays plain.
            if (mag.signum() != 0 && (mag >= BigDecimal("1e15") || mag < BigDecimal("1e-9"))) {
                val df = DecimalFormat("0.######E0", DecimalFormatSymbols(Locale.US))
                return df.format(b).replace("-", MINUS) // use minus sign instead of hyphen
            }
            // The value is rounded to 10 decimal places. stripTrailingZeros can yield 1E+1, so
            // toPlainString keeps it as "10".
            val trimmed = b.setScale(10, RoundingMode.HALF_UP).stripTrailingZeros()
            // ensure a result like 1E+1 renders as plain "10"
            return pretty(trimmed.toPlainString())
        }
    }
}
