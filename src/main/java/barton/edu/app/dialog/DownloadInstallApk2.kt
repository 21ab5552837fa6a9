package barton.edu.app.dialog

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.StrictMode
import android.widget.Toast

import barton.edu.app.R

import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.FileAsyncHttpResponseHandler

import cz.msebera.android.httpclient.Header

import java.io.File

/**
 * Downloads the app's APK into the app's download folder and hands it to the system installer.
 */
class DownloadInstallApk2(private val activity: Activity, private val fileName: String, private val url: String) {

    fun download() {
        val folder = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        val client = AsyncHttpClient()
        // On success the file goes straight to the installer; on failure a toast is the only
        // result.
        client.get(activity, url, object : FileAsyncHttpResponseHandler(File(folder, fileName)) {
            override fun onSuccess(statusCode: Int, headers: Array<Header>?, file: File) {
                install(file)
            }

            override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, file: File?) {
                Toast.makeText(activity, R.string.download_failed, Toast.LENGTH_LONG).show()
            }
        })
    }

    // The installer gets a plain file Uri; the VM policy is relaxed so handing it over does not
    // throw FileUriExposedException.
    private fun install(file: File) {
        // This replaces the VM policy for the whole process, and it stays replaced after this call
        // returns.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
        // The installer is started in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent)
    }
}
