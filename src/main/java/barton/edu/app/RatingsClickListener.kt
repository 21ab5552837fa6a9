/*
 * Each click shows a fresh ratings dialog with a rating bar. Submit builds a RateModel from the
 * activity's lesson, its user and the lesson's teacher, then posts it as JSON with the user's
 * bearer token. After either answer a toast is shown and the dialog is dismissed.
 */
package barton.edu.app

import android.view.View
import android.widget.RatingBar
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import barton.edu.app.model.RateModel

import com.google.gson.Gson
import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.TextHttpResponseHandler

import cz.msebera.android.httpclient.Header
import cz.msebera.android.httpclient.entity.StringEntity

/**
 * Opens the ratings dialog; submit sends the user's rating of the lesson's teacher.
 */
class RatingsClickListener(private val activity: Lesson2Activity) : View.OnClickListener {
    override fun onClick(view: View) {
        val builder = AlertDialog.Builder(activity)
        val layout = activity.layoutInflater.inflate(R.layout.layout_ratings, null)
        builder.setView(layout)
        val dialog = builder.create()
        if (dialog.window != null) {
            dialog.window!!.decorView.setBackgroundResource(android.R.color.transparent)
        }
        layout.findViewById<View>(R.id.close).setOnClickListener(DismissDialogClickListener(dialog))
        val ratingBar = layout.findViewById<RatingBar>(R.id.ratingBar)
        layout.findViewById<View>(R.id.submit).setOnClickListener {
            // Lesson and user are read when submit is pressed, not when the dialog opens; lesson,
            // user and the lesson's teacher must be non-null, or the !! throws.
            val lesson = activity.lesson!!
            val user = activity.user!!
            // The id is left 0 for the server to assign.
            val rateModel = RateModel(0, lesson.id, user.id, lesson.teacher!!.id,
                    ratingBar.rating.toInt(), System.currentTimeMillis())
            val entity = StringEntity(Gson().toJson(rateModel), "utf-8")
            val client = AsyncHttpClient()
            client.addHeader("Authorization", "Bearer " + user.auth!!)
            client.post(activity, "https://school.example/api/rating", entity, "application/json",
                    object : TextHttpResponseHandler() {
                        override fun onSuccess(statusCode: Int, headers: Array<Header>?, responseString: String?) {
                            Toast.makeText(activity, R.string.rating_sent, Toast.LENGTH_LONG).show()
                            dialog.dismiss()
                        }

                        override fun onFailure(statusCode: Int, headers: Array<Header>?, responseString: String?,
                                               throwable: Throwable?) {
                            Toast.makeText(activity, R.string.failed, Toast.LENGTH_LONG).show()
                            // The dialog closes on failure too, so trying again means opening it
                            // anew.
                            dialog.dismiss()
                        }
                    })
        }
        dialog.show()
    }
}
