/*
 * Shows an actions dialog for the lesson screen on each click, with buttons that close it, switch
 * camera, reset the password, go back to the dashboard or log out. Every click inflates a fresh
 * dialog, and each button calls into the given Lesson2Activity.
 */
package barton.edu.app

import android.content.Intent
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.app.AlertDialog

import barton.edu.app.utility.Utility

class ActionsMenuClickListener(private val activity: Lesson2Activity): View.OnClickListener {
    override fun onClick(view: View) {
        val builder = AlertDialog.Builder(
            activity
        )
        val inflater: LayoutInflater = activity.layoutInflater
        // Inflated with no parent; this local view, not the clicked one, is the one the button
        // lookups below search.
        val view = inflater.inflate(R.layout.layout_actions, null)
        builder.setView(view)
        val dialog = builder.create()
        // Clearing the window background leaves the inflated layout's own drawing as the visible
        // frame; the check skips this when the dialog has no window.
        if (dialog.window != null) {
            dialog.window!!.decorView.setBackgroundResource(android.R.color.transparent)
        }
        view.findViewById<View>(R.id.close).setOnClickListener { dialog.dismiss() }
        // Switching camera keeps the dialog open, unlike the other actions, which dismiss it
        // first.
        view.findViewById<View>(R.id.switchCamera).setOnClickListener { activity.rtcEngine().switchCamera() }
        view.findViewById<View>(R.id.resetPassword).setOnClickListener {
            dialog.dismiss()
            activity.doResetPassword()
        }
        view.findViewById<View>(R.id.dashboard).setOnClickListener {
            dialog.dismiss()
            activity.onBackPressed()
        }
        view.findViewById<View>(R.id.logout).setOnClickListener {
            // Closes the dialog and finishes the lesson first, then clears the stored password before
            // the login screen is started, so the saved credentials cannot be reused.
            dialog.dismiss()
            activity.finish()
            Utility.removePasswordFromLocal(activity.applicationContext)
            val intent = Intent(
                activity,
                LoginActivity::class.java
            )
            activity.startActivity(intent)
        }
        dialog.show()
    }
}
