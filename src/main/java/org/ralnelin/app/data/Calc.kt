/*
 * Defines four operator symbols and collects them in the Ops set.
 */
package org.ralnelin.app.data

const val DIVIDE = "\u00F7"            // ÷
const val TIMES = "\u00D7"             // ×
const val MINUS = "\u2212"             // −
const val PLUS = "+"

val Ops = setOf(PLUS, MINUS, TIMES, DIVIDE)
