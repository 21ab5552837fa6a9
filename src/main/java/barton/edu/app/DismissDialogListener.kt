/*
 * Click listener that dismisses the AlertDialog it was built with, whatever view is clicked.
 */
package barton.edu.app

import android.view.View

import androidx.appcompat.app.AlertDialog

class DismissDialogListener(private val alertDialog: AlertDialog): View.OnClickListener {
    override fun onClick(v: View?) {
        alertDialog.dismiss()
    }
}
