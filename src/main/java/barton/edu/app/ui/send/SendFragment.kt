/*
 * A contact form sends a subject and message from the signed-in user to a server and shows the
 * outcome in a status label. onCreateView fills the name and email fields from Singleton.user and
 * locks them. The button handler checks both text fields before handing them to sendMessageCall.
 * That method serializes a SendMessageModel with Gson and posts it asynchronously with a bearer
 * token. The response callbacks then recolour the status label and change its text.
 */
package barton.edu.app.ui.send

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import barton.edu.app.R
import barton.edu.app.Singleton
import com.google.gson.Gson
import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.TextHttpResponseHandler
import cz.msebera.android.httpclient.Header
import cz.msebera.android.httpclient.entity.StringEntity

class SendFragment : Fragment() {

    private lateinit var progressInfo: TextView
    private lateinit var sendViewModel: SendViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        sendViewModel =
            ViewModelProviders.of(this).get(SendViewModel::class.java)
        val root = inflater.inflate(R.layout.fragment_send, container, false)
        progressInfo = root.findViewById(R.id.progressInfo)

        val your_name = root.findViewById<EditText>(R.id.your_name)
        val your_email = root.findViewById<EditText>(R.id.your_email)
        val your_subject = root.findViewById<EditText>(R.id.your_subject)
        val your_message = root.findViewById<EditText>(R.id.your_message)

        your_name.setText(Singleton.user.displayName)
        your_name.isEnabled = false

        your_email.setText(Singleton.user.email)
        your_email.isEnabled = false

        // The status label stays hidden until the first submit that passes both checks makes it
        // visible.
        progressInfo.visibility = View.INVISIBLE
        progressInfo.setBackgroundColor(resources.getColor(R.color.colorWarn))

        var post_message = root.findViewById<Button>(R.id.post_message)
        // This flag is shared by the click handler and reset on every click, so an earlier failed
        // check does not block a later corrected submit.
        var hasError = false
        post_message.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                hasError = false
                val subject: String = your_subject.getText().toString()
                val message: String = your_message.getText().toString()

                // Both checks always run, so when both fields are empty each one shows its own
                // error from a single click.
                if (TextUtils.isEmpty(subject)) {
                    your_subject.error = getString(R.string.please_enter_subject)
                    hasError = true
                }

                if (TextUtils.isEmpty(message)) {
                    your_message.error = getString(R.string.please_enter_message)
                    hasError = true
                }

                // Errors are passed along rather than handled here; sendMessageCall decides on its
                // own to stop.
                sendMessageCall(hasError, subject, message)
            }
        })
        return root
    }

    private fun sendMessageCall(
            hasError: Boolean,
            subject: String,
            message: String
    ) {

        // When either field was empty nothing is sent, and the status label keeps whatever state
        // it had before.
        if (hasError) {
            return;
        }

        // The label is set to the warning colour and a posting message before the request starts,
        // and either callback later overwrites both.
        progressInfo.visibility = View.VISIBLE
        progressInfo.setBackgroundColor(resources.getColor(R.color.colorWarn))
        progressInfo.setText(R.string.contact_form_post_message)

        val myAsyncHttpClient = AsyncHttpClient()
        myAsyncHttpClient.addHeader("Authorization", "Bearer " + Singleton.user.auth)

        var model = SendMessageModel(
                Singleton.user.id,
                subject,
                message
        )

        // Gson takes the JSON keys from SendMessageModel's property names: userId, subject and
        // message.
        var json = Gson().toJson(model)
        var entity = StringEntity(json, "utf-8");

        myAsyncHttpClient.post(
                activity,
                "https://school.example/api/sendmessage",
                entity,
                "application/json",
                object : TextHttpResponseHandler() {
                    // Callbacks read resources through the status view, so an answer that arrives
                    // after the user has left the screen finds them too.
                    override fun onSuccess(
                            statusCode: Int,
                            headers: Array<Header>,
                            res: String
                    ) {
                        progressInfo.setBackgroundColor(progressInfo.resources.getColor(R.color.colorSuccess))
                        progressInfo.setText(R.string.contact_posted)
                    }

                    // On failure the label shows the error colour and a fixed failure text; the
                    // status code, body and throwable are not shown to the user.
                    override fun onFailure(
                            statusCode: Int,
                            headers: Array<Header>?,
                            res: String?,
                            t: Throwable
                    ) {
                        progressInfo.setBackgroundColor(progressInfo.resources.getColor(R.color.colorError))
                        progressInfo.setText(R.string.contact_failed)
                    }
                }
        )
    }
}
