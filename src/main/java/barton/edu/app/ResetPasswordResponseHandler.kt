/*
 * Turns the reset-password reply into feedback. Success hides the progress view and shows a
 * success snackbar. Failure hides it and maps each error key in the body onto the old, new or
 * confirm error text held by the ResetPasswordClickListener. The parsing goes through the
 * activity's runOnUiThread, and keys that the when does not list are skipped.
 */
package barton.edu.app

import android.view.View
import android.widget.EditText
import com.google.android.material.snackbar.Snackbar
import com.loopj.android.http.TextHttpResponseHandler
import cz.msebera.android.httpclient.Header

class ResetPasswordResponseHandler(
        private val listener: ResetPasswordClickListener,
        private val old: EditText)
    : TextHttpResponseHandler() {

    /**
     * Snackbar.make searches up from the old-password field for a parent view to show in.
     */
    override fun onSuccess(statusCode: Int, headers: Array<Header>, res: String) {
        listener.progress.visibility = View.GONE
        Snackbar.make(old, R.string.success, Snackbar.LENGTH_LONG).show()
    }

    /**
     * A body that is not a bracketed list, or none at all, leaves the error fields unchanged.
     */
    override fun onFailure(statusCode: Int, headers: Array<Header>?, res: String?, t: Throwable) {
        listener.progress.visibility = View.GONE
        try {
            // Activity.runOnUiThread runs the block at once when already on the UI thread, so only
            // then can its exceptions reach the catch below.
            listener.activity.runOnUiThread {
                // The error body is a bracketed, comma-separated list of quoted error keys
                if (res == null || res[0] != '[' || res[res.length - 1] != ']')
                    return@runOnUiThread
                // Example: the body ["resetPassword.same","resetPassword.notMatch"] loses its
                // brackets and splits into two tokens that keep their quotes, so they match the
                // cases below exactly. A body of [] yields one empty token, which dropLastWhile
                // removes.
                res.substring(1, res.length - 1)
                        .split(",".toRegex())
                        .dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                        .forEach {
                            // A field hit by several keys shows the message of the last one, and
                            // the new and confirm fields reuse the old-field strings.
                            when (it) {
                                "\"resetPassword.notEmptyOld\"" -> listener.oldError.setText(R.string.notEmptyOld)
                                "\"resetPassword.tooLongOld\"" -> listener.oldError.setText(R.string.tooLongOld)
                                "\"resetPassword.wrongFormatOld\"" -> listener.oldError.setText(R.string.wrongFormatOld)

                                "\"resetPassword.notEmptyNew\"" -> listener.newError.setText(R.string.notEmptyOld)
                                "\"resetPassword.tooLongNew\"" -> listener.newError.setText(R.string.tooLongOld)
                                "\"resetPassword.wrongFormatNew\"" -> listener.newError.setText(R.string.wrongFormatOld)

                                "\"resetPassword.notEmptyConfirm\"" -> listener.confirmError.setText(R.string.notEmptyOld)
                                "\"resetPassword.tooLongConfirm\"" -> listener.confirmError.setText(R.string.tooLongOld)
                                "\"resetPassword.wrongFormatConfirm\"" -> listener.confirmError.setText(R.string.wrongFormatOld)

                                "\"resetPassword.same\"" -> {
                                    listener.confirmError.setText(R.string.same)
                                    listener.newError.setText(R.string.same)
                                }
                                "\"resetPassword.notMatch\"" -> {
                                    listener.oldError.setText(R.string.notMatch)
                                    listener.newError.setText(R.string.notMatch)
                                }
                            }
                        }
            }
        } catch (th: Throwable) {
            // Shows the raw error body as the message, or an empty one when the body is null.
            Snackbar.make(old, res.orEmpty(), Snackbar.LENGTH_LONG).show()
        }

    }


}
