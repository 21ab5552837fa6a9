/*
 * Guards entry to the login screen behind two dialogs shown in turn, terms first and then privacy,
 * each loading a local asset page picked by device language. A boolean in this activity's private
 * preferences records that both were accepted; once it is set, onCreate goes straight to login.
 * Each dialog's checkbox state drives whether its continue button is enabled. The continue handler
 * picks the next step from the label resource the dialog was built with.
 */
package barton.edu.app

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton

import barton.edu.app.view.ObservableWebView

import java.util.Locale

class TermsActivity : AppCompatActivity() {
  private val CHECKED = "CHECKED"
  private lateinit var sharedPref: SharedPreferences
  override fun onCreate(savedInstanceState: Bundle?) {
    // Window features must be requested before setContentView adds content, so this precedes it.
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    window.setFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN)
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_terms)
    // getPreferences is scoped to this activity, so the flag lives in a file tied to this class.
    sharedPref = getPreferences(Context.MODE_PRIVATE)

    if (sharedPref.getBoolean(CHECKED, false)) {
      goLogin()
      return
    }

    var termsURL = "file:///android_asset/tosen.html"
    // Any language other than English falls to the zh page; for example "fr" loads toszh.html.
    if (Locale.getDefault().language != "en") {
      termsURL = "file:///android_asset/toszh.html"
    }

    showDialog(termsURL, R.string.termsOnly)
  }

  /**
   * checkedLabel serves as both the label text and the step marker; only termsOnly and privacyOnly
   * lead anywhere on continue.
   */
  private fun showDialog(url: String, checkedLabel: Int) {
    val agreeDialogView = layoutInflater.inflate(R.layout.layout_terms_privacy, null)

    val agreeDialogBuilder = AlertDialog.Builder(this)
    agreeDialogBuilder.setView(agreeDialogView)
    val agreeDialog = agreeDialogBuilder.create()

    val wv = agreeDialogView.findViewById<ObservableWebView>(R.id.agreement_webview)
    wv.loadUrl(url)

    wv.setOnScrollChangedCallback(object : ObservableWebView.OnScrollChangedCallback {
      override fun onScroll(l: Int, t: Int, oldl: Int, oldt: Int) {
        if ((t + wv.height) >= wv.getVerticalScrollRange()) {
        }
      }
    })

    agreeDialogView.findViewById<TextView>(R.id.textView1).setText(checkedLabel)

    agreeDialogView.findViewById<CheckBox>(R.id.checkboxTermsAndPrivacy).setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View) {
        val checked = agreeDialogView.findViewById<CheckBox>(R.id.checkboxTermsAndPrivacy).isChecked()
        agreeDialogView.findViewById<AppCompatButton>(R.id.btn_continue).setEnabled(checked)
      }
    })

    // Tapping the surrounding row toggles the checkbox in code and re-syncs the button, since the
    // checkbox's own listener is not fired by setChecked.
    agreeDialogView.findViewById<LinearLayout>(R.id.checkLayout).setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View) {
        agreeDialogView.findViewById<CheckBox>(R.id.checkboxTermsAndPrivacy).setChecked(!agreeDialogView.findViewById<CheckBox>(R.id.checkboxTermsAndPrivacy).isChecked)
        agreeDialogView.findViewById<AppCompatButton>(R.id.btn_continue).setEnabled(agreeDialogView.findViewById<CheckBox>(R.id.checkboxTermsAndPrivacy).isChecked)
      }
    })

    agreeDialogView.findViewById<AppCompatButton>(R.id.btn_continue).setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View) {
        // Passing privacyOnly opens the second dialog, so the next continue press takes the branch
        // below.
        if (checkedLabel == R.string.termsOnly) {
          agreeDialog.dismiss()

          var privacyURL = "file:///android_asset/privacyen.html"
          if (Locale.getDefault().language != "en") {
            privacyURL = "file:///android_asset/privacyzh.html"
          }

          showDialog(privacyURL, R.string.privacyOnly)
        }

        if (checkedLabel == R.string.privacyOnly) {
          agreeDialog.dismiss()
          // The flag is written only after the privacy step, so quitting between the two dialogs
          // shows terms again next launch.
          sharedPref.edit().putBoolean(CHECKED, true).apply()
          goLogin()
        }
      }
    })

    // Not cancelable, so back presses and outside taps cannot dismiss the dialog.
    agreeDialog.setCancelable(false)
    agreeDialog.show()
  }

  /**
   * CLEAR_TOP removes activities above an existing LoginActivity instance in the task.
   */
  private fun goLogin() {
    finish()
    val i = Intent(this, LoginActivity::class.java)
    i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
    startActivity(i)
  }
}
