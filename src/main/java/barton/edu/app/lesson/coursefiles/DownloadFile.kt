package barton.edu.app.lesson.coursefiles

import android.app.Activity
import android.os.Environment
import android.widget.Toast

import barton.edu.app.R

import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.FileAsyncHttpResponseHandler

import cz.msebera.android.httpclient.Header

import java.io.File

/**
 * Saves one course file into the app's download folder under its own name.
 */
class DownloadFile(private val activity: Activity, private val fileName: String?, private val url: String?) {

    fun download() {
        // This is the app-specific external folder, so writing to it needs no storage permission.
        val folder = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        // Only the last path segment is kept, so a name cannot point outside the folder.
        val target = File(folder, File(fileName!!).name)
        val client = AsyncHttpClient()
        // Both outcomes only show a toast; the saved file's location is not reported.
        client.get(activity, url, object : FileAsyncHttpResponseHandler(target) {
            override fun onSuccess(statusCode: Int, headers: Array<Header>?, file: File) {
                Toast.makeText(activity, R.string.download_done, Toast.LENGTH_LONG).show()
            }

            override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, file: File?) {
                Toast.makeText(activity, R.string.download_failed, Toast.LENGTH_LONG).show()
            }
        })
    }
}
