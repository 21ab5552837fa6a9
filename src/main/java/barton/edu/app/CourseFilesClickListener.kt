/*
 * Each click inflates a fresh course files dialog, points the activity's containerView and
 * progress at that dialog's views, and starts loading the file list. The request carries the
 * lesson id and the user's bearer token as headers. On success the parsed list goes to
 * activity.courseFileList and refreshFileTrees redraws the tree; on failure a toast is shown. The
 * activity's lesson and user must be set before a click, since both are read with !!.
 */
package barton.edu.app

import android.content.Intent
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import barton.edu.app.model.CourseFileModel

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.TextHttpResponseHandler

import cz.msebera.android.httpclient.Header

/**
 * Opens the course files dialog: loads the lesson's files into the activity's tree and offers an
 * upload, whose picked file comes back to Lesson2Activity.onActivityResult as request 1000.
 */
class CourseFilesClickListener(private val activity: Lesson2Activity) : View.OnClickListener {
    override fun onClick(view: View) {
        val builder = AlertDialog.Builder(activity)
        val layout = activity.layoutInflater.inflate(R.layout.layout_course_files, null)
        builder.setView(layout)
        val dialog = builder.create()
        if (dialog.window != null) {
            dialog.window!!.decorView.setBackgroundResource(android.R.color.transparent)
        }
        // These activity fields are overwritten on every open, so later tree refreshes draw into
        // the dialog opened last.
        activity.containerView = layout.findViewById(R.id.container)
        activity.progress = layout.findViewById(R.id.progress_loader)
        layout.findViewById<View>(R.id.close).setOnClickListener(DismissDialogClickListener(dialog))
        layout.findViewById<View>(R.id.upload).setOnClickListener {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "*/*"
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            activity.startActivityForResult(intent, 1000)
        }
        loadCourseFiles()
        dialog.show()
    }

    private fun loadCourseFiles() {
        activity.progress!!.visibility = View.VISIBLE
        val client = AsyncHttpClient()
        client.addHeader("idclass", activity.lesson!!.id.toString())
        client.addHeader("Authorization", "Bearer " + activity.user!!.auth!!)
        client.get(activity, "https://school.example/api/coursefiles", object : TextHttpResponseHandler() {
            override fun onSuccess(statusCode: Int, headers: Array<Header>?, responseString: String) {
                // The TypeToken keeps the ArrayList's element type, which Gson cannot recover from
                // the erased class alone.
                val type = object : TypeToken<ArrayList<CourseFileModel>>() {
                }.type
                activity.courseFileList = Gson().fromJson<ArrayList<CourseFileModel>>(responseString, type)
                activity.progress!!.visibility = View.GONE
                activity.refreshFileTrees()
            }

            override fun onFailure(statusCode: Int, headers: Array<Header>?, responseString: String?,
                                   throwable: Throwable?) {
                // Failure only hides the loader and shows a toast; courseFileList keeps its
                // previous value.
                activity.progress!!.visibility = View.GONE
                Toast.makeText(activity, R.string.failed, Toast.LENGTH_LONG).show()
            }
        })
    }
}
