/*
 * Runs the app's launcher activity under Robolectric with native graphics, then dumps its visible
 * texts and renders its window to a PNG. The launcher is looked up through the package manager
 * rather than named, so the run follows whatever the manifest declares. The screenshot is taken of
 * the latest dialog when one is up, and of the activity window otherwise.
 */
package barton.edu.app

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import barton.backend.SchoolBackend
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The README's start command: starts the app the way Android does, from the manifest's launcher
 * activity, with the school backend stand-in up; prints the texts on screen and saves
 * target/launch.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {
    @Test
    fun start() {
        SchoolBackend.start()
        val app = RuntimeEnvironment.getApplication()
        // MAIN plus LAUNCHER, limited to the app's own package, is the query a home screen makes;
        // resolveActivity answers with the manifest's launcher entry, and !! fails if there is
        // none.
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.resolveActivity(launch, 0)!!.activityInfo
        // The explicit component makes the built activity receive the same intent a launcher would
        // send.
        launch.setClassName(info.packageName, info.name)
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(info.name) as Class<android.app.Activity>, launch).setup().get()
        // The condition is never true, so the screen is read only after waitForMain stops waiting,
        // not on any event.
        waitForMain { false }
        // A dialog shown at start covers the activity, so its window is captured whenever one
        // exists.
        val root = ShadowDialog.getLatestDialog()?.window?.decorView ?: activity.window.decorView
        println("Started " + info.name)
        printTexts(root)
        val width = 1080
        val height = 1920
        // The width is fixed at 1080 and the height may grow up to 1920; the layout then uses the
        // measured height.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST))
        root.layout(0, 0, width, root.measuredHeight)
        // maxOf(..., 1) keeps the bitmap at least one pixel high, since createBitmap throws on a
        // height of zero.
        val bitmap = Bitmap.createBitmap(width, maxOf(root.measuredHeight, 1), Bitmap.Config.ARGB_8888)
        // A new ARGB bitmap is transparent, so white keeps the PNG readable where the views draw
        // no background.
        bitmap.eraseColor(android.graphics.Color.WHITE)
        root.draw(Canvas(bitmap))
        File("target").mkdirs()
        File("target/launch.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/launch.png")
    }

    private fun printTexts(view: View) {
        // Hidden or gone views are skipped along with all their children.
        if (view.visibility != View.VISIBLE) return
        // Any TextView subclass with text counts, so buttons and edit fields are printed too;
        // whitespace-only text is skipped.
        if (view is TextView && view.text.isNotBlank()) println("  " + view.javaClass.simpleName + ": " + view.text)
        if (view is ViewGroup) for (index in 0 until view.childCount) printTexts(view.getChildAt(index))
    }
}
