/*
 * Builds and shows a new communications dialog on each click; the say-hi and thank-you listeners
 * receive this listener, and the close button dismisses the dialog.
 */
package barton.edu.app

import android.view.View

import androidx.appcompat.app.AlertDialog

/**
 * Opens the communications dialog with the say-hi and thank-you buttons.
 */
class CommunicationsMenuListener(val activity: Lesson2Activity) : View.OnClickListener {
    override fun onClick(view: View) {
        val builder = AlertDialog.Builder(activity)
        val layout = activity.layoutInflater.inflate(R.layout.layout_communication, null)
        builder.setView(layout)
        val dialog = builder.create()
        if (dialog.window != null) {
            // The window's own background is made transparent, so only the inflated layout is
            // drawn.
            dialog.window!!.decorView.setBackgroundResource(android.R.color.transparent)
        }
        layout.findViewById<View>(R.id.close).setOnClickListener(DismissDialogClickListener(dialog))
        layout.findViewById<View>(R.id.sayHi).setOnClickListener(SayHiListener(this))
        layout.findViewById<View>(R.id.thankYou).setOnClickListener(ThankYouListener(this))
        dialog.show()
    }
}
