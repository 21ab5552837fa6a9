/*
 * Holds a Long version code with nullable name and title strings.
 */
package barton.edu.app.model

class Version(
        var versionCode: Long,
        var versionName: String?,

        var title: String?)
