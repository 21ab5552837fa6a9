package barton.edu.app.lesson.coursefiles

/**
 * Value of a course file tree node: a sign or spacer, the shown text and, for files, their URL.
 */
class IconTreeItem(var icon: String, var text: String?) {
    /**
     * Null unless it is set after construction.
     */
    var url: String? = null
}
