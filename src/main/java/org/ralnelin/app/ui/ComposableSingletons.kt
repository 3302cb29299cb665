/*
 * Keeps the root composable lambdas in fields, with the themed lambda wrapping the plain one.
 */
package org.ralnelin.app.ui

import androidx.compose.runtime.Composable

internal object ComposableSingletons {
    internal object MainKt {
        val appContent: @Composable () -> Unit = {
            App()
        }
        /**
         * Declared as var, so it can be reassigned before the activity reads it.
         */
        var themedAppContent: @Composable () -> Unit = {
            AppTheme(content = appContent)
        }
    }
}
