/*
 * Starts the Compose UI: when created, the activity sets its content to the stored themed lambda.
 */
package org.ralnelin.app.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The field is read at this call, so reassigning it later does not change this activity's
        // content.
        setContent(content = ComposableSingletons.MainKt.themedAppContent)
    }
}
