/*
 * Shows the signed-in user's lessons fetched from a server, switching between a list layout and an
 * empty-state layout, and lets the user open a lesson or send an ask-for-try request. onCreate
 * starts the lesson request before it looks up the views and builds mListAdapter. The success
 * callback replaces lessons, hands the same list to the adapter and toggles the layouts. The
 * lessons field is shared by that callback, the adapter and the row click handler, which indexes
 * it by position. user is set inside loadLessonList and read later by the click handler and
 * askForTryHttpRequest.
 */
package barton.edu.app

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import barton.edu.app.model.Lesson
import barton.edu.app.model.SmsAskForTry
import barton.edu.app.model.User

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.TextHttpResponseHandler

import cz.msebera.android.httpclient.Header

import com.google.android.material.snackbar.Snackbar

class LessonListActivity : AppCompatActivity() {
    private var recyclerView: RecyclerView? = null
    private var classLayout: LinearLayout? = null
    private var noClassLayout: LinearLayout? = null
    internal lateinit var mListAdapter: LessonListAdapter
    /**
     * Starts as an empty list so the adapter and the layout check have data before the first
     * response arrives. It is replaced as a whole, never changed in place.
     */
    private var lessons: List<Lesson> = ArrayList()
    internal var askForTryMessage: TextView? = null
    /**
     * Assigned in loadLessonList, which onCreate calls before any click can happen, so the click
     * handlers can read it.
     */
    private lateinit var user: User

    /**
     * Hides classLayout and shows noClassLayout when lessons is empty, and does the reverse
     * otherwise. It is posted to the UI thread because network callbacks call it, and the null
     * checks let it run before the views have been looked up.
     */
    internal fun checkAndSetLayoutAccordingToLessons() {
        runOnUiThread {
            if (lessons.isEmpty()) {
                if (classLayout != null) {
                    classLayout!!.visibility = View.GONE
                }
                if (noClassLayout != null) {
                    noClassLayout!!.visibility = View.VISIBLE
                }
            } else {
                if (classLayout != null) {
                    classLayout!!.visibility = View.VISIBLE
                }
                if (noClassLayout != null) {
                    noClassLayout!!.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Sends a GET carrying the user id and a bearer token as headers. On failure it toasts the
     * server's text, or the failed string when there is none, and refreshes the layout. On success
     * it parses a JSON array of lessons.
     */
    private fun loadLessonList() {
        val requestUrl = "https://lessons.example/api/classes"
        val rest = AsyncHttpClient()
        user = Singleton.user
        rest.addHeader("userid", user.id.toString())
        // The !! throws if the user has no auth token.
        rest.addHeader("Authorization", "Bearer " + user.auth!!)
        rest.get(this, requestUrl, object : TextHttpResponseHandler() {
            override fun onFailure(statusCode: Int, headers: Array<cz.msebera.android.httpclient.Header>?, responseString: String?, throwable: Throwable) {
                Toast.makeText(this@LessonListActivity, responseString ?: getString(R.string.failed), Toast.LENGTH_LONG).show()
                checkAndSetLayoutAccordingToLessons()
            }

            override fun onSuccess(statusCode: Int, headers: Array<cz.msebera.android.httpclient.Header>, responseString: String) {
                // The anonymous TypeToken subclass keeps the generic type ArrayList<Lesson> at
                // runtime, so Gson builds Lesson objects rather than plain maps.
                val type = object : TypeToken<ArrayList<Lesson>>() {
                }.type
                lessons = Gson().fromJson(responseString, type)
                runOnUiThread {
                    // The adapter receives the same list object as lessons, so a clicked row
                    // position indexes the matching lesson.
                    mListAdapter.update(lessons)
                    checkAndSetLayoutAccordingToLessons()
                }

            }
        })
    }

    /**
     * The window feature and the fullscreen flag are set before setContentView, because a window
     * feature must be requested before content is added.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lesson_list)

        // mListAdapter is not assigned yet at this point. The response handler reports back
        // through the main looper, so its callbacks run only after onCreate returns.
        loadLessonList()
        recyclerView = findViewById(R.id.recyclerView)
        classLayout = findViewById(R.id.classLayout)
        noClassLayout = findViewById(R.id.noClassLayout)
        askForTryMessage = findViewById(R.id.askForTryMessage)
        findViewById<TextView>(R.id.backView).setOnClickListener { finish() }
        findViewById<TextView>(R.id.askForTry).setOnClickListener { askForTryHttpRequest() }

        // Built over the initial empty list, which is swapped in through update once the request
        // succeeds.
        mListAdapter = LessonListAdapter(lessons)
        val mLayoutManager = LinearLayoutManager(applicationContext)
        recyclerView!!.layoutManager = mLayoutManager
        recyclerView!!.itemAnimator = DefaultItemAnimator()
        recyclerView!!.addItemDecoration(DividerItemDecoration(this, LinearLayoutManager.VERTICAL))
        recyclerView!!.adapter = mListAdapter
        // Opens Lesson2Activity for the tapped row, passing the chosen lesson and the user as
        // extras. A lesson with a null name throws at the toast.
        recyclerView!!.addOnItemTouchListener(RecyclerTouchListener(applicationContext, recyclerView!!, object : RecyclerTouchListener.ClickListener {
            override fun onClick(view: View, position: Int) {
                Toast.makeText(applicationContext, lessons[position].name!! + " is selected!", Toast.LENGTH_SHORT).show()
                val lesson = lessons[position]
                val intent = Intent(this@LessonListActivity, Lesson2Activity::class.java)
                intent.putExtra("lesson", lesson)
                intent.putExtra("USER", user)
                startActivity(intent)
            }

            // Long presses are ignored.
            override fun onLongClick(view: View, position: Int) {}
        }))
    }

    /**
     * POSTs with only the bearer header and no body. On success it shows a snackbar and puts the
     * message parsed as SmsAskForTry into askForTryMessage in black. On failure it shows the
     * server text, or the failed string, and puts errorPhone in red. Both callbacks do nothing
     * when askForTryMessage is null.
     */
    private fun askForTryHttpRequest() {
        val requestUrl = "https://lessons.example/api/askfortry"
        val rest = AsyncHttpClient()
        rest.addHeader("Authorization", "Bearer " + user.auth!!)
        rest.post(this, requestUrl, null, "application/json", object : TextHttpResponseHandler() {
            override fun onSuccess(statusCode: Int, headers: Array<Header>, res: String) {
                if (askForTryMessage != null) {
                    Snackbar.make(askForTryMessage!!, R.string.success, Snackbar.LENGTH_LONG).show()
                    runOnUiThread {
                        val smsAskForTry = Gson().fromJson(res, SmsAskForTry::class.java)
                        askForTryMessage!!.text = smsAskForTry.message
                        askForTryMessage!!.setTextColor(Color.BLACK)
                        askForTryMessage!!.setBackgroundColor(-0x7783366e)
                    }
                }
            }

            override fun onFailure(statusCode: Int, headers: Array<Header>?, res: String?, t: Throwable) {
                if (askForTryMessage != null) {
                    Snackbar.make(askForTryMessage!!, res ?: getString(R.string.failed), Snackbar.LENGTH_LONG).show()
                    runOnUiThread {
                        askForTryMessage!!.setText(R.string.errorPhone)
                        askForTryMessage!!.setTextColor(Color.RED)
                        askForTryMessage!!.setBackgroundColor(-0x7706281d)
                    }
                }
            }
        })
    }
}
