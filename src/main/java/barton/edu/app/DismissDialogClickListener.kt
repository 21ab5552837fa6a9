/*
 * Click listener that dismisses the given alert dialog on any click of its view.
 */
package barton.edu.app

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class DismissDialogClickListener(private val alertDialog: AlertDialog) : View.OnClickListener {

    override fun onClick(view: View) {
        alertDialog.dismiss()
    }
}
