/*
 * Runs the app's sign-in screen. It posts the entered email and password as JSON to a login
 * endpoint and, on success, stores the parsed user and opens the action list. It also drives a
 * two-dialog sign-up flow: a role picker, then a form where an SMS code must be sent and verified
 * before registration is allowed. A password-reset dialog and a remote version check, which can
 * offer an APK download, complete the screen. All network calls go through AsyncHttpClient with
 * TextHttpResponseHandler callbacks, which update shared fields such as isVerified and the form
 * views.
 */
package barton.edu.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton

import barton.edu.app.dialog.DownloadInstallApk2
import barton.edu.app.dialog.VersionDialog
import barton.edu.app.model.ForgotPasswordModel
import barton.edu.app.model.LoginUser
import barton.edu.app.model.RegisterUserModel
import barton.edu.app.model.SendCodeModel
import barton.edu.app.model.User
import barton.edu.app.model.VerifyCodeModel
import barton.edu.app.model.Version

import com.google.gson.Gson
import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.TextHttpResponseHandler

import cz.msebera.android.httpclient.Header
import cz.msebera.android.httpclient.entity.StringEntity

import io.agora.openlive.ui.BaseActivity

import java.util.regex.Pattern

/**
 * Every request builds its body by serializing a model class with Gson into a UTF-8 StringEntity
 * and posts it as application/json; the callbacks report outcomes through toasts.
 */
class LoginActivity : BaseActivity() {
    /**
     * Both version fields are filled in onCreate from the version dialog's custom view, before the
     * remote check runs, so the success callback can set the title.
     */
    private var versionView: View? = null
    private var versionTitle: TextView? = null
    /**
     * Set by the role buttons on the first sign-up dialog, shown upper-cased in the second
     * dialog's header, and sent with the registration request.
     */
    var currentRole: String = ""
    /**
     * Shared by verifyCode, the submit button and the resend countdown: registration is only
     * posted while it is true, and the countdown stops ticking once it turns true.
     */
    var isVerified: Boolean = false
    private lateinit var btnLogin: AppCompatButton
    private lateinit var linkSignup: TextView
    /**
     * Kept so that a successful registration, handled deep inside doRegister, can also close the
     * role picker that lies under the form dialog.
     */
    var alertDialogPage1: AlertDialog? = null

    /**
     * These four views are reassigned every time doRegisterPage2 opens a form, so the send, verify
     * and countdown code always act on the newest dialog.
     */
    lateinit var spinnerCode: Spinner
    lateinit var phoneInputView: EditText
    lateinit var sendCodeButton: Button
    lateinit var verifyCodeButton: Button
    private lateinit var inputEmail: EditText
    private lateinit var inputPassword: EditText

    private lateinit var currentVersion: Version
    private lateinit var versionDialog: VersionDialog

    /**
     * Called by login before the request is sent, so the email is remembered even when the login
     * later fails.
     */
    private fun savePreferences() {
        val settings: SharedPreferences = this.applicationContext.getSharedPreferences("PREFS_NAME", Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = settings.edit()
        val email: String = inputEmail.text.toString()

        editor.putString("PREF_UNAME", email)
        // The password is never kept on the device; one stored by an earlier version is dropped.
        editor.remove("PREF_PASSWORD")

        editor.apply()
    }

    /**
     * Runs in onCreate once the inputs are bound. The password key comes back as the empty default
     * once savePreferences has removed it.
     */
    private fun loadPreferences() {
        val settings: SharedPreferences = this.applicationContext.getSharedPreferences("PREFS_NAME", Context.MODE_PRIVATE)
        val name: String? = settings.getString("PREF_UNAME", "")
        val password: String? = settings.getString("PREF_PASSWORD", "")

        inputEmail.setText(name)
        inputPassword.setText(password)
    }

    /**
     * requestWindowFeature must come before the content view is set, because Android rejects
     * window features after that. The version dialog and its buttons are set up before
     * androidCheckAndDownload, since the check's callback writes to versionTitle and may show the
     * dialog.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        btnLogin = findViewById(R.id.btn_login)
        linkSignup = findViewById(R.id.link_signup)
        inputEmail = findViewById(R.id.input_email)
        inputPassword = findViewById(R.id.input_password)
        loadPreferences()

        btnLogin.setOnClickListener { login() }


        linkSignup.setOnClickListener { doRegisterPage1() }

        findViewById<View>(R.id.forgotPassword).setOnClickListener { doForgotPassword() }

        currentVersion = getCurrentVersion()
        val version: TextView = findViewById(R.id.version)
        version.text = resources.getString(R.string.version, currentVersion.versionName)
        versionDialog = VersionDialog(this, R.style.version_loading_dialog)
        versionView = versionDialog.customView
        versionTitle = versionView!!.findViewById(R.id.title)
        setupButtonsForVersionDialog()
        androidCheckAndDownload()
    }

    override fun initUIandEvent() {}

    override fun deInitUIandEvent() {}

    /**
     * The download button starts the APK download with a fixed file name and location, then closes
     * the dialog without waiting for the download to finish.
     */
    private fun setupButtonsForVersionDialog() {
        versionView!!.findViewById<View>(R.id.close).setOnClickListener { versionDialog.close() }
        versionView!!.findViewById<View>(R.id.download).setOnClickListener {
            val downloadForAndroid = DownloadInstallApk2(
                    this,
                    "school-app-release.apk",
                    "https://app-storage.example/android/school-app-release.apk"
            )
            downloadForAndroid.download()
            versionDialog.close()
        }
    }

    private fun androidCheckAndDownload() {
        checkRemoteVersion()
    }

    /**
     * Fetches the published version JSON and parses it with Gson into Version. The dialog title is
     * always updated, but the dialog is shown only when the installed code is lower. For example,
     * installed 5 and remote 6 shows it, while 6 and 6 does not. On failure the response body, or
     * the generic failure text, is toasted.
     */
    private fun checkRemoteVersion() {
        val client = AsyncHttpClient()
        client[this, "https://app-storage.example/android/version.json", object : TextHttpResponseHandler() {
            override fun onFailure(
                    statusCode: Int,
                    headers: Array<Header?>?,
                    responseString: String?,
                    throwable: Throwable
            ) {
                Toast.makeText(this@LoginActivity, responseString ?: getString(R.string.failed), Toast.LENGTH_LONG).show()
            }

            override fun onSuccess(
                    statusCode: Int,
                    headers: Array<Header?>?,
                    responseString: String
            ) {
                val gson = Gson()
                val version = gson.fromJson(responseString, Version::class.java)
                runOnUiThread { versionTitle?.text = version.title }
                if (currentVersion.versionCode < version.versionCode) {
                    runOnUiThread { versionDialog.show() }
                }
            }
        }]
    }

    /**
     * On API 28 (P) and above the long version code is read; older releases only have the int
     * field, which is widened to Long. If the package cannot be found, a fixed fallback of code
     * 100 and name "1.0.0" is returned.
     */
    private fun getCurrentVersion(): Version {
        return try {
            val pInfo: PackageInfo = packageManager.getPackageInfo(packageName, 0)
            val version = pInfo.versionName
            val versionCode: Long
            versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                pInfo.longVersionCode
            } else {
                pInfo.versionCode.toLong()
            }
            Version(versionCode, version, getString(R.string.bugfix))
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            Version(100L, "1.0.0", "")
        }
    }


    /**
     * The role picker stays open underneath while doRegisterPage2 opens a new dialog on top. Each
     * role button greys the other two, highlights itself, records the role and opens the form, so
     * tapping again opens another form.
     */
    private fun doRegisterPage1() {
        val builder = AlertDialog.Builder(this@LoginActivity)
        val layout: View = layoutInflater.inflate(R.layout.layout_register_role, null)
        builder.setView(layout)
        val alertDialog: AlertDialog = builder.create()
        alertDialogPage1 = alertDialog
        val window: Window = alertDialog.window!!
        val decorView: View = window.decorView
        // Clearing the decor background lets the layout's own rounded shape show instead of the
        // default dialog frame.
        decorView.setBackgroundResource(android.R.color.transparent)
        val close = layout.findViewById<View>(R.id.backView)
        close.setOnClickListener { alertDialog.dismiss() }

        val studentButton = layout.findViewById<View>(R.id.studentClick)
        val parentButton = layout.findViewById<View>(R.id.parentClick)
        val teacherButton = layout.findViewById<View>(R.id.teacherClick)
        studentButton.setOnClickListener {
            parentButton.setBackgroundResource(R.drawable.rounded_background_gray)
            teacherButton.setBackgroundResource(R.drawable.rounded_background_gray)
            studentButton.setBackgroundResource(R.drawable.rounded_background_purple)
            currentRole = "Student"
            doRegisterPage2()
        }
        parentButton.setOnClickListener {
            studentButton.setBackgroundResource(R.drawable.rounded_background_gray)
            teacherButton.setBackgroundResource(R.drawable.rounded_background_gray)
            parentButton.setBackgroundResource(R.drawable.rounded_background_purple)
            currentRole = "Parent"
            doRegisterPage2()
        }
        teacherButton.setOnClickListener {
            studentButton.setBackgroundResource(R.drawable.rounded_background_gray)
            parentButton.setBackgroundResource(R.drawable.rounded_background_gray)
            teacherButton.setBackgroundResource(R.drawable.rounded_background_purple)
            currentRole = "Teacher"
            doRegisterPage2()
        }
        alertDialog.show()
    }

    /**
     * isVerified is cleared on each open, so a code verified on an earlier form cannot unlock this
     * one.
     */
    private fun doRegisterPage2() {
        isVerified = false
        val builder = AlertDialog.Builder(this@LoginActivity)
        val layout: View = layoutInflater.inflate(R.layout.layout_register_submit, null)
        builder.setView(layout)
        val alertDialog: AlertDialog = builder.create()
        val window: Window = alertDialog.window!!
        val decorView: View = window.decorView
        decorView.setBackgroundResource(android.R.color.transparent)

        val backView = layout.findViewById<TextView>(R.id.backView)
        backView.setOnClickListener { alertDialog.dismiss() }
        backView.text = resources.getString(R.string.user_registration, currentRole.toUpperCase())

        spinnerCode = layout.findViewById(R.id.spinnerCountryCode)
        // The selected prefix is glued in front of the typed digits for sending and verifying,
        // e.g. "+1" and "5551234567" become "+15551234567".
        val codeList: Array<String> = arrayOf("+86", "+1")
        val arrayAdapter = ArrayAdapter(this, R.layout.spinner_item, codeList)
        arrayAdapter.setDropDownViewResource(R.layout.spinner_item)
        spinnerCode.adapter = arrayAdapter

        phoneInputView = layout.findViewById(R.id.input_phone)

        sendCodeButton = layout.findViewById(R.id.btn_send_code)
        sendCodeButton.setOnClickListener {
            val phoneNumber: String = spinnerCode.selectedItem.toString() + phoneInputView.text.toString()
            sendCode(resources, phoneNumber)
        }

        verifyCodeButton = layout.findViewById(R.id.btn_verify_code)
        verifyCodeButton.setOnClickListener {
            val phoneNumber: String = spinnerCode.selectedItem.toString() + phoneInputView.text.toString()
            verifyCode(layout, phoneNumber, alertDialog)
        }

        // sign up here.
        val btnSubmit = layout.findViewById<Button>(R.id.btn_submit)
        // Submitting is blocked with a toast until verifyCode has succeeded for this form.
        btnSubmit.setOnClickListener {
            if (isVerified) {
                doRegister(layout, phoneInputView, alertDialog)
            } else {
                Toast.makeText(this@LoginActivity, R.string.need_verify_first, Toast.LENGTH_LONG).show()
            }
        }

        alertDialog.show()
    }

    /**
     * isVerified is cleared before the request, so a failed retry leaves registration blocked. On
     * success the code, phone, send and verify controls are all disabled, which freezes the
     * verified number for registration.
     */
    private fun verifyCode(layout: View, phoneNumber: String, alertDialog: AlertDialog) {
        isVerified = false
        val client: AsyncHttpClient = AsyncHttpClient()
        val code: EditText = layout.findViewById(R.id.input_code)
        code.isEnabled = true
        val verifyCodeModel: VerifyCodeModel = VerifyCodeModel(phoneNumber, code.text.toString())
        val verifyCodeData: String = Gson().toJson(verifyCodeModel)
        val verifyCodeEntity: StringEntity = StringEntity(verifyCodeData, "utf-8")
        client.post(
                this,
                "https://school-app.example/api/smscode/verify",
                verifyCodeEntity,
                "application/json",
                object : TextHttpResponseHandler() {
                    override fun onSuccess(
                            statusCode: Int,
                            headers: Array<Header?>?,
                            res: String
                    ) {
                        isVerified = true
                        code.isEnabled = false
                        phoneInputView.isEnabled = false
                        sendCodeButton.isEnabled = false
                        verifyCodeButton.isEnabled = false

                        Toast.makeText(this@LoginActivity, R.string.verify_code_succeeded, Toast.LENGTH_LONG).show()
                    }

                    override fun onFailure(
                            statusCode: Int,
                            headers: Array<Header?>?,
                            res: String?,
                            t: Throwable
                    ) {
                        Toast.makeText(this@LoginActivity, R.string.verify_code_failed, Toast.LENGTH_LONG).show()
                    }
                })
    }

    /**
     * The check runs on the prefixed number, so it is never empty here; Patterns.PHONE decides
     * validity. The body carries the number and a localized message text. A successful send starts
     * the 60-second resend countdown.
     */
    private fun sendCode(resource: Resources, phoneNumber: String) {
        if (!checkPhoneNumberValid(phoneNumber)) {
            Toast.makeText(this, R.string.use_correct_phone_number, Toast.LENGTH_LONG).show()
            return
        }
        val client: AsyncHttpClient = AsyncHttpClient()
        val sendCodeModel: SendCodeModel =
            SendCodeModel(phoneNumber, resource.getString(R.string.your_verify_code))
        val sendCodeData: String = Gson().toJson(sendCodeModel)
        val entity: StringEntity = StringEntity(sendCodeData, "utf-8")
        client.post(
                this,
                "https://school-app.example/api/smscode",
                entity,
                "application/json",
                object : TextHttpResponseHandler() {
                    override fun onSuccess(
                            statusCode: Int,
                            headers: Array<Header?>?,
                            res: String
                    ) {
                        Toast.makeText(this@LoginActivity, R.string.get_your_code, Toast.LENGTH_LONG).show()
                        startCounting()
                    }

                    override fun onFailure(
                            statusCode: Int,
                            headers: Array<Header?>?,
                            res: String?,
                            t: Throwable
                    ) {
                        // The server's failure body is compared as plain text: only the exact
                        // "sendcode.too_soon" reply gets the wait message, and every other failure
                        // is reported as a bad phone number.
                        if (res == "sendcode.too_soon") {
                            Toast.makeText(this@LoginActivity, R.string.send_code_too_soon, Toast.LENGTH_LONG).show()
                        } else {
                            Toast.makeText(this@LoginActivity, R.string.use_correct_phone_number, Toast.LENGTH_LONG).show()
                        }
                    }
                })
    }

    /**
     * Shows the starting value of 60 and disables the send button before the first tick is
     * scheduled.
     */
    private fun startCounting() {
        var counter = 60
        runOnUiThread {
            val format = resources.getString(R.string.counter_time)
            sendCodeButton.text = java.lang.String.format(format, counter)
            sendCodeButton.isEnabled = false
        }
        countingCycle(counter)
    }

    /**
     * Each call schedules one tick one second later. The tick decrements its own copy of the
     * count, shows it, and either schedules the next tick or, when it reaches 0, restores the send
     * button. From 60, the button is back after about 60 ticks. Once isVerified is true the chain
     * stops and the button stays disabled. Handler() binds to the looper of the calling thread, so
     * the caller must have one.
     */
    fun countingCycle(counter: Int) {
        var c: Int = counter
        Handler().postDelayed({
            c--
            runOnUiThread {
                val format = resources.getString(R.string.counter_time)
                sendCodeButton.text = java.lang.String.format(format, c)
            }
            if (!isVerified) {
                if (c <= 0) {
                    runOnUiThread {
                        sendCodeButton.setText(R.string.send_code)
                        sendCodeButton.isEnabled = true
                    }
                } else {
                    countingCycle(c)
                }
            }
        }, 1000)
    }

    /**
     * Patterns.PHONE allows a leading "+" and digits with common separators, so the prefixed form
     * passes when the digits look like a phone number.
     */
    private fun checkPhoneNumberValid(phoneNumber: String): Boolean {
        if (phoneNumber.isEmpty()) {
            return false
        } else {
            return android.util.Patterns.PHONE.matcher(phoneNumber).matches()
        }
    }

    /**
     * Requires at least one digit, one lowercase and one uppercase letter, with four or more
     * characters in all. For example, "Ab1c" passes, while "abc1" fails because it has no
     * uppercase letter.
     */
    private fun isValidPassword(password: String): Boolean {
        val patternStr: String = "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z]).{4,}$"
        val pattern: Pattern = Pattern.compile(patternStr)
        return pattern.matcher(password).matches()
    }

    /**
     * The email and password are checked locally before anything is sent. The confirmation field
     * is sent along without being compared here, and the phone is sent as typed, without the
     * spinner prefix.
     */
    private fun doRegister(layout: View, phoneInputView: EditText, alertDialog: AlertDialog) {
        val client: AsyncHttpClient = AsyncHttpClient()
        val email: EditText = layout.findViewById(R.id.input_email)
        val password: EditText = layout.findViewById(R.id.input_password)
        val confirmPassword: EditText = layout.findViewById(R.id.input_password_confirm)
        if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email.text.toString()).matches()) {
            Toast.makeText(this, R.string.use_correct_email, Toast.LENGTH_LONG).show()
            return
        }
        if (!isValidPassword(password.text.toString())) {
            Toast.makeText(this, R.string.use_correct_password, Toast.LENGTH_LONG).show()
            return
        }
        val registerModel: RegisterUserModel = RegisterUserModel(
                phoneInputView.text.toString(),
                email.text.toString(),
                password.text.toString(),
                confirmPassword.text.toString(),
                currentRole
        )

        val registerData: String = Gson().toJson(registerModel)
        val entity: StringEntity = StringEntity(registerData, "utf-8")
        client.post(
                this,
                "https://school-app.example/api/user/register",
                entity,
                "application/json",
                object : TextHttpResponseHandler() {
                    override fun onSuccess(
                            statusCode: Int,
                            headers: Array<Header?>?,
                            res: String
                    ) {
                        // On success both sign-up dialogs are closed and the new credentials are
                        // copied into the login fields, ready for login.
                        Toast.makeText(this@LoginActivity, R.string.user_registered, Toast.LENGTH_LONG).show()
                        runOnUiThread {
                            alertDialog.dismiss()
                            alertDialogPage1!!.dismiss()
                            inputEmail.setText(email.text.toString())
                            inputPassword.setText(password.text.toString())
                        }
                    }

                    override fun onFailure(
                            statusCode: Int,
                            headers: Array<Header?>?,
                            res: String?,
                            t: Throwable
                    ) {
                        Toast.makeText(this@LoginActivity, res ?: getString(R.string.failed), Toast.LENGTH_LONG).show()
                    }
                })
    }

    /**
     * A new dialog and new listeners are created on each tap of the link.
     */
    private fun doForgotPassword() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        val layout: View = layoutInflater.inflate(R.layout.layout_forgot_password, null)
        builder.setView(layout)
        val alertDialog: AlertDialog = builder.create()
        val window: Window = alertDialog.window!!
        val decorView: View = window.decorView
        decorView.setBackgroundResource(android.R.color.transparent)

        val btnSubmit: View = layout.findViewById(R.id.btn_reset)

        layout.findViewById<View>(R.id.close).setOnClickListener { alertDialog.dismiss() }
        layout.findViewById<View>(R.id.btn_cancel).setOnClickListener { alertDialog.dismiss() }
        // The reset button is disabled while its request is in flight, so repeated taps cannot
        // send duplicates. Both callbacks enable it again.
        btnSubmit.setOnClickListener {
            btnSubmit.isEnabled = false
            // These locals shadow the activity's login fields and read the dialog's own inputs
            // instead.
            val inputEmail: EditText = layout.findViewById(R.id.input_email)
            val inputPhone: EditText = layout.findViewById(R.id.input_phone)
            val client: AsyncHttpClient = AsyncHttpClient()
            val forgotPasswordModel: ForgotPasswordModel = ForgotPasswordModel(
                    inputEmail.text.toString(),
                    inputPhone.text.toString()
            )
            val forgotPasswordData: String = Gson().toJson(forgotPasswordModel)
            val entity: StringEntity = StringEntity(forgotPasswordData, "utf-8")
            client.post(
                    this,
                    "https://school-app.example/api/user/resetpasswordforgot",
                    entity,
                    "application/json",
                    object : TextHttpResponseHandler() {
                        override fun onSuccess(
                                statusCode: Int,
                                headers: Array<Header?>?,
                                res: String
                        ) {
                            Toast.makeText(this@LoginActivity, R.string.done_reset_password, Toast.LENGTH_LONG).show()
                            btnSubmit.isEnabled = true
                        }

                        override fun onFailure(
                                statusCode: Int,
                                headers: Array<Header?>?,
                                res: String?,
                                t: Throwable
                        ) {
                            Toast.makeText(this@LoginActivity, R.string.failed, Toast.LENGTH_LONG).show()
                            btnSubmit.isEnabled = true
                        }
                    })
        }
        alertDialog.show()
    }

    /**
     * Local validation errors stop the login before any request is made. Otherwise the button
     * stays disabled until one of the callbacks enables it again, which blocks double submits.
     */
    fun login() {

        if (!validate()) {
            onLoginFailed()
            return
        }

        btnLogin.isEnabled = false

        savePreferences()

        val progressBar = findViewById<ProgressBar>(R.id.progressBar)


        // These locals shadow the view fields with their current text, so the request uses the
        // values present at the moment of the tap.
        val inputEmail = inputEmail.text.toString()
        val inputPassword = inputPassword.text.toString()
        val client = AsyncHttpClient()
        val loginModel = LoginUser(inputEmail, inputPassword)

        val loginData = Gson().toJson(loginModel)
        val entity = StringEntity(loginData, "utf-8")
        progressBar.visibility = View.VISIBLE
        client.post(this, "https://school-app.example/api/user/login", entity, "application/json", object : TextHttpResponseHandler() {
            override fun onSuccess(
                    statusCode: Int,
                    headers: Array<cz.msebera.android.httpclient.Header?>?,
                    res: String
            ) {

                btnLogin.isEnabled = true
                val gson = Gson()
                // The parsed user goes into the Singleton before the next screen starts, so the
                // user is already set there when it opens. This activity is not finished, so it
                // stays under the action list.
                val user = gson.fromJson<User>(res, User::class.java)

                val intent = Intent(this@LoginActivity, ActionListActivity::class.java)

                Singleton.user = user

                progressBar.visibility = View.GONE


                startActivity(intent)

            }

            override fun onFailure(
                    statusCode: Int,
                    headers: Array<cz.msebera.android.httpclient.Header?>?,
                    res: String?,
                    t: Throwable
            ) {
                // Every failure, whether wrong credentials or a network error, shows the same
                // generic text; the server body is not shown.
                Toast.makeText(this@LoginActivity, R.string.failed, Toast.LENGTH_LONG).show()
                progressBar.visibility = View.GONE
                btnLogin.isEnabled = true
            }
        })

    }

    /**
     * Closes this screen only when a result for REQUEST_SIGNUP comes back with RESULT_OK; other
     * results are ignored.
     */
    override fun onActivityResult(
            requestCode: Int,
            resultCode: Int,
            data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_SIGNUP) {
            if (resultCode == Activity.RESULT_OK) {
                finish()
            }
        }
    }

    public override fun onBackPressed() {
        // move the task to the background instead of leaving the login screen
        moveTaskToBack(true)
    }

    fun onLoginSuccess() {
        btnLogin.isEnabled = true
        finish()
    }

    /**
     * Uses the base context for the toast. It also enables the login button again, which is
     * harmless when the button was never disabled.
     */
    fun onLoginFailed() {
        Toast.makeText(baseContext, "Login failed", Toast.LENGTH_LONG).show()
        btnLogin.isEnabled = true
    }

    /**
     * Both fields are always checked, so both error markers can appear together. An empty email
     * fails the first test, and a password needs at least three characters; the stricter rule in
     * isValidPassword applies only to sign-up.
     */
    fun validate(): Boolean {
        var valid = true

        val email = inputEmail.text.toString()
        val password = inputPassword.text.toString()

        if (email.isEmpty() || !android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            inputEmail.error = "enter a valid email address"
            valid = false
        } else {
            inputEmail.error = null
        }

        if (password.isEmpty() || password.length < 3) {
            inputPassword.error = "Password is too short"
            valid = false
        } else {
            inputPassword.error = null
        }

        return valid
    }

    companion object {
        private const val TAG = "LoginActivity"
        /**
         * Request code matched in onActivityResult.
         */
        private const val REQUEST_SIGNUP = 0
    }
}
