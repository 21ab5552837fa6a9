/*
 * Shows a two-entry menu as a vertical list and opens a different activity for each entry.
 * onCreateView inflates the layout and builds the Action list once per fragment instance. It binds
 * that list through ActionAdapter and attaches a touch listener whose click handler looks up the
 * tapped row by position in the same list and routes on its id. The back label finishes the
 * hosting activity instead of navigating within it.
 */
package barton.edu.app.ui.lessonoptions

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import barton.edu.app.ActionAdapter
import barton.edu.app.LessonHistoryListActivity
import barton.edu.app.LessonListActivity
import barton.edu.app.R
import barton.edu.app.RecyclerTouchListener
import barton.edu.app.model.Action

class LessonOptionsFragment : Fragment() {

    /**
     * These ids are matched in the click handler, and each Action built below carries one of them;
     * an Action with any other id would open nothing.
     */
    val ACTION_ID_CLASS_INFORMATION = 1
    val ACTION_ID_CLASS_HISTORY = 2
    private lateinit var mAdapter: ActionAdapter
    private lateinit var lessonOptionViewModel: LessonOptionViewModel
    private var recyclerView: RecyclerView? = null
    private var actions: ArrayList<Action>? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        lessonOptionViewModel =
                ViewModelProviders.of(this).get(LessonOptionViewModel::class.java)
        val root = inflater.inflate(R.layout.fragment_lesson_option, container, false)
        recyclerView = root.findViewById(R.id.recyclerView)

        val backView = root.findViewById<TextView>(R.id.backView)

        backView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                activity?.finish()
            }
        })


        // The list outlives view re-creation while the fragment instance lives, so it is built
        // only on the first onCreateView. The adapter and the click handler share this one list,
        // which keeps row positions aligned with the actions.
        if (actions == null) {
            actions = arrayListOf(
                    Action(getString(R.string.class_information), ACTION_ID_CLASS_INFORMATION),
                    Action(getString(R.string.class_history), ACTION_ID_CLASS_HISTORY)
            )
        }

        mAdapter = ActionAdapter(actions!!)

        val mLayoutManager = LinearLayoutManager(activity?.applicationContext)
        recyclerView!!.layoutManager = mLayoutManager
        recyclerView!!.itemAnimator = DefaultItemAnimator()
        recyclerView!!.addItemDecoration(DividerItemDecoration(activity, LinearLayoutManager.VERTICAL))
        recyclerView!!.adapter = mAdapter

        // The fragment must be attached to an activity here, because the application context is
        // forced non-null and throws otherwise.
        recyclerView!!.addOnItemTouchListener(RecyclerTouchListener(activity?.applicationContext!!, recyclerView!!, object : RecyclerTouchListener.ClickListener {
            override fun onClick(view: View, position: Int) {

                // The position indexes the same list the adapter displays; for example, tapping
                // the second row yields the class history action.
                val action: Action = actions!![position]

                if (action.id == ACTION_ID_CLASS_INFORMATION) {
                    val intent = Intent(
                            activity,
                            LessonListActivity::class.java
                    )
                    activity?.startActivity(intent)
                } else if (action.id == ACTION_ID_CLASS_HISTORY) {
                    val intent = Intent(
                            activity,
                            LessonHistoryListActivity::class.java
                    )
                    activity?.startActivity(intent)
                }
            }

            override fun onLongClick(view: View?, position: Int) {}
        }))

        return root
    }
}
