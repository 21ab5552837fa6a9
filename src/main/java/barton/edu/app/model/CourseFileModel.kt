/*
 * Group of files posted by one user to one class, with the poster's name and posting time.
 */
package barton.edu.app.model

import java.util.ArrayList

class CourseFileModel (
    var id: Int,
    var userId: Int,
    var classId: Int,
    var userName: String?,
    var fileModels: ArrayList<FileModel>?,
    var postedOn: Long)
