/*
 * Persists two boolean settings and a newest-first history list in a private preferences file,
 * with the history kept as one JSON array string.
 */
package org.ralnelin.app.data

import android.content.Context
import org.json.JSONArray

/** Thin SharedPreferences-backed persistence for settings and a small history list. */
class Store(context: Context) {
    private val p = context.applicationContext.getSharedPreferences("calc", Context.MODE_PRIVATE)

    var vibrate: Boolean
        get() = p.getBoolean("vibrate", true)
        set(v) { p.edit().putBoolean("vibrate", v).apply() }

    var bigText: Boolean
        get() = p.getBoolean("big", false)
        set(v) { p.edit().putBoolean("big", v).apply() }

    fun history(): List<String> {
        val arr = JSONArray(p.getString("h", "[]"))
        return (0 until arr.length()).map { arr.getString(it) }
    }

    fun addHistory(line: String) {
        val cur = history()
        // Prepends the new line and keeps the first 50, dropping the oldest.
        val next = (listOf(line) + cur).take(50)
        p.edit().putString("h", JSONArray(next).toString()).apply()
    }

    /**
     * Once the key is removed, history() reads the "[]" default and returns an empty list.
     */
    fun clearHistory() { p.edit().remove("h").apply() }
}
