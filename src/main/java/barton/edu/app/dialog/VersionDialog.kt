package barton.edu.app.dialog

import android.app.Dialog
import android.content.Context
import android.view.View

import barton.edu.app.R

/**
 * Dialog offering a newer app version. Callers wire the title, download and close views of
 * customView themselves.
 */
class VersionDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {
    /**
     * Property initializers run before the init block, so customView already exists when
     * setContentView is called.
     */
    val customView: View = layoutInflater.inflate(R.layout.layout_version_dialog, null)

    init {
        setContentView(customView)
    }

    /**
     * Same as dismiss.
     */
    fun close() {
        dismiss()
    }
}
