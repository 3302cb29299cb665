/*
 * Launches the app through its launcher intent, replays the keys given in the keys system
 * property, then prints every text on the screen and saves a PNG of the window. The Config
 * qualifiers fix a 360×640dp xhdpi screen, which is 2× density, so the window draws at up to
 * 720×1280 pixels. NATIVE graphics mode lets view.draw render real pixels into the bitmap.
 */
package org.ralnelin.app

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command, not a test (it asserts nothing; the normal test run leaves it out):
 * `mvn test -Dtest=Start -Dkeys="7 × 6 ="` starts MainActivity through its launcher intent under
 * Robolectric, the device here, taps each key by what a user sees on it (its label or content
 * description; separate keys with commas when one has a space), prints the texts on the screen
 * and writes the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Start {
    /**
     * The empty rule starts no activity of its own. ActivityScenario below does the launching, and
     * the rule still finds that activity's Compose content.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun start() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The !! ends the run at once if the package has no launcher activity.
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        ActivityScenario.launch<Activity>(launcher).use { scenario ->
            val keys = System.getProperty("keys", "")
            // Example: "7 × 6 =" has no comma, so it splits on spaces into four keys. "All clear,
            // 7" has a comma, so it splits into "All clear" and "7". Blank pieces are dropped, so
            // an empty property taps nothing.
            for (key in keys.split(if (',' in keys) "," else " ").map { it.trim() }.filter { it.isNotEmpty() }) {
                // Only clickable nodes match, so a display text equal to a key label is never
                // tapped. A key that matches no node, or several, makes performClick throw.
                compose.onNode(hasClickAction() and (hasText(key) or hasContentDescription(key))).performClick()
            }
            compose.waitForIdle()
            println("== The screen shows:")
            // The unmerged tree lists each text node on its own, including texts inside clickable
            // keys.
            compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
                .fetchSemanticsNodes().forEach { node -> node.config[SemanticsProperties.Text].forEach { println(it.text) } }
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                // Quality 100 has no effect on PNG, which is lossless. The path is relative to the
                // working directory, which under mvn test is the project root.
                File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            println("== Screenshot: target/screen.png")
        }
    }
}
