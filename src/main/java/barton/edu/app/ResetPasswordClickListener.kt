/*
 * Gathers the old, new and confirm passwords from the dialog and posts them as JSON, with the
 * user's email and auth, to the reset-password endpoint. It shows the progress view first, and
 * ResetPasswordResponseHandler later hides it again and writes messages into the three error text
 * fields, so those fields and the activity stay internal for that handler.
 */
package barton.edu.app

import android.view.View
import android.widget.EditText
import android.widget.TextView
import barton.edu.app.model.ResetPasswordModel
import com.google.gson.Gson
import com.loopj.android.http.AsyncHttpClient
import cz.msebera.android.httpclient.entity.StringEntity

class ResetPasswordClickListener(internal val activity: Lesson2Activity,
                                 internal val progress: View,
                                 private val dialogView: View,
                                 internal val oldError: TextView,
                                 internal val newError: TextView,
                                 internal val confirmError: TextView) : View.OnClickListener {

    override fun onClick(view: View) {
        progress.visibility = View.VISIBLE
        val oldPassword = dialogView.findViewById<EditText>(R.id.oldPassword)
        val old = oldPassword.text.toString()
        val new = dialogView.findViewById<EditText>(R.id.newPassword).text.toString()
        val confirm = dialogView.findViewById<EditText>(R.id.confirmPassword).text.toString()
        val client = AsyncHttpClient()

        // The signed-in user must be set, because user!! throws otherwise, and by then the
        // progress view is already visible.
        val resetPasswordModel = ResetPasswordModel(activity.user!!.email, old, new, confirm, activity.user!!.auth)
        val json = Gson().toJson(resetPasswordModel)
        val entity = StringEntity(json, "utf-8")
        // The bearer token comes from the user's auth value, and a null auth throws here before
        // any request is sent.
        client.addHeader("Authorization", "Bearer " + activity.user!!.auth!!)
        client.post(
                activity,
                "https://school-portal.example/api/user/resetpassword",
                entity,
                "application/json",
                ResetPasswordResponseHandler(this, oldPassword)
        )
    }


}
