/*
 * Handles the server's reply to a course file upload. A failure is only logged. A success is
 * parsed into an upload record and merged into the activity's course file list, grouped by user
 * name, and then the file trees are refreshed on the UI thread.
 */
package barton.edu.app

import android.util.Log

import barton.edu.app.model.CourseFileModel
import barton.edu.app.model.CourseFileUploadModel
import barton.edu.app.model.FileModel

import com.google.gson.Gson
import com.loopj.android.http.TextHttpResponseHandler

import cz.msebera.android.httpclient.Header

class FileUploadResponseHandler(private val activity: Lesson2Activity): TextHttpResponseHandler(){
    override fun onFailure(
        statusCode: Int,
        headers: Array<Header?>?,
        responseString: String?,
        throwable: Throwable
    ) {
        Log.e(Lesson2Activity.TAG, "responseString: $responseString")
    }

    override fun onSuccess(
        statusCode: Int,
        headers: Array<Header?>,
        responseString: String
    ) {
        Log.i(Lesson2Activity.TAG, "responseString: $responseString");
        val courseFileUploadModel = Gson().fromJson(responseString, CourseFileUploadModel::class.java);
        var courseFileModel: CourseFileModel? = null;
        // The first entry whose userName matches exactly, case-sensitively, receives the file.
        for (item in activity.courseFileList) {
            if (item.userName.equals(courseFileUploadModel.userName, ignoreCase = false)) {
                courseFileModel = item
                break
            }
        }
        if (courseFileModel == null) {
            // With no entry for this user yet, one is created with an empty file list and 0 as its
            // last field, then the file is added and the entry appended.
            courseFileModel = CourseFileModel(
                courseFileUploadModel.id,
                courseFileUploadModel.userId,
                courseFileUploadModel.classId,
                courseFileUploadModel.userName,
                ArrayList<FileModel>(),
                0
            );
            val fileModel = FileModel(courseFileUploadModel.fileName, courseFileUploadModel.fileUrl);
            courseFileModel.fileModels!!.add(fileModel);
            activity.courseFileList.add(courseFileModel);
        } else {
            val fileModel = FileModel(courseFileUploadModel.fileName, courseFileUploadModel.fileUrl);
            courseFileModel.fileModels!!.add(fileModel);
        }
        // The tree refresh is posted to the UI thread only after the list has been changed.
        activity.runOnUiThread {
            activity.refreshFileTrees()
        }
    }
}
