/*
 * On click, sends the localized hi-everyone string as a chat message through the communications
 * menu's activity and shows a short confirmation toast, both on the UI thread.
 */
package barton.edu.app

import android.view.View
import android.widget.Toast

class SayHiListener(private val listener: CommunicationsMenuListener): View.OnClickListener {
    override fun onClick(view: View) {
        listener.activity.runOnUiThread {
            listener.activity.sendMessage(listener.activity.getString(R.string.hiEveryOne))
            Toast.makeText(
                listener.activity,
                "Its sent!",
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
