/*
 * Shows the signed-in user's lesson history in a vertical RecyclerView with divider lines. The
 * adapter starts with an empty list, so the screen draws at once, and loadLessonHistory fills it
 * through update when the request returns. The request carries the user's id and bearer token from
 * Singleton.user. A failed request shows a toast and leaves the list empty, and the back text view
 * finishes the activity.
 */
package barton.edu.app

import android.os.Bundle
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import barton.edu.app.model.LessonHistory

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.TextHttpResponseHandler

import cz.msebera.android.httpclient.Header

/**
 * Lists the signed-in user's lesson history.
 */
class LessonHistoryListActivity : AppCompatActivity() {
    private lateinit var mListAdapter: LessonHistoryListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lesson_history_list)
        findViewById<TextView>(R.id.backView).setOnClickListener { finish() }

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        // The adapter is created once, empty, and later fed the parsed list through update rather
        // than being replaced.
        mListAdapter = LessonHistoryListAdapter(ArrayList())
        recyclerView.layoutManager = LinearLayoutManager(applicationContext)
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.addItemDecoration(DividerItemDecoration(this, LinearLayoutManager.VERTICAL))
        recyclerView.adapter = mListAdapter
        loadLessonHistory()
    }

    private fun loadLessonHistory() {
        val user = Singleton.user
        val client = AsyncHttpClient()
        // Both headers are read from Singleton.user, so a user must already be stored there when
        // this screen opens.
        client.addHeader("userid", user.id.toString())
        client.addHeader("Authorization", "Bearer " + user.auth)
        client.get(this, "https://school.example/api/lessonhistory", object : TextHttpResponseHandler() {
            override fun onSuccess(statusCode: Int, headers: Array<Header>?, responseString: String) {
                val type = object : TypeToken<ArrayList<LessonHistory>>() {
                }.type
                mListAdapter.update(Gson().fromJson<ArrayList<LessonHistory>>(responseString, type))
            }

            override fun onFailure(statusCode: Int, headers: Array<Header>?, responseString: String?, throwable: Throwable?) {
                // this@LessonHistoryListActivity is needed because a plain this here would be the
                // response handler, not a Context.
                Toast.makeText(this@LessonHistoryListActivity, R.string.failed, Toast.LENGTH_LONG).show()
            }
        })
    }
}
