/*
 * Immutable pair of a nullable file name and file URL.
 */
package barton.edu.app.model

class FileModel(
    val fileName:String?,
    val fileUrl:String?
)
