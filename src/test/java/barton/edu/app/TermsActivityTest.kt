/*
 * Walks TermsActivity through its two consent dialogs, terms and then privacy, each with a
 * checkbox that gates its continue button, and checks that accepting both opens LoginActivity and
 * finishes TermsActivity. A second start in the same test must go straight to LoginActivity
 * without showing any dialog, so the acceptance outlasts the first activity.
 */
package barton.edu.app

import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TermsActivityTest {
    private fun dialogView() = ShadowDialog.getLatestDialog().window!!.decorView

    @Test
    fun termsThenPrivacyOpenLoginAndALaterStartGoesStraightThere() {
        val first = Robolectric.buildActivity(TermsActivity::class.java).setup().get()
        val terms = dialogView()
        assertEquals(first.getString(R.string.termsOnly), terms.findViewById<TextView>(R.id.textView1).text.toString())
        // Continue stays disabled until the box is ticked; clicking the row around it toggles the
        // tick, so two clicks leave it off again.
        assertFalse(terms.findViewById<Button>(R.id.btn_continue).isEnabled)
        terms.findViewById<android.view.View>(R.id.checkLayout).performClick()
        assertTrue(terms.findViewById<Button>(R.id.btn_continue).isEnabled)
        terms.findViewById<android.view.View>(R.id.checkLayout).performClick()
        assertFalse(terms.findViewById<Button>(R.id.btn_continue).isEnabled)
        // Clicking the checkbox itself also ticks it before continuing.
        terms.findViewById<android.view.View>(R.id.checkboxTermsAndPrivacy).performClick()
        terms.findViewById<Button>(R.id.btn_continue).performClick()

        val privacy = dialogView()
        assertEquals(first.getString(R.string.privacyOnly), privacy.findViewById<TextView>(R.id.textView1).text.toString())
        // The privacy dialog uses the same view ids and starts unticked.
        assertFalse(privacy.findViewById<Button>(R.id.btn_continue).isEnabled)
        privacy.findViewById<android.view.View>(R.id.checkboxTermsAndPrivacy).performClick()
        privacy.findViewById<Button>(R.id.btn_continue).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(first).nextStartedActivity.component!!.className)
        assertTrue(first.isFinishing)

        // Comparing dialog counts shows that the second start opened no dialog at all.
        val dialogsBefore = ShadowDialog.getShownDialogs().size
        val second = Robolectric.buildActivity(TermsActivity::class.java).setup().get()
        assertEquals(LoginActivity::class.java.name, shadowOf(second).nextStartedActivity.component!!.className)
        assertEquals(dialogsBefore, ShadowDialog.getShownDialogs().size)
    }
}
