/*
 * Adapts a list of LessonHistory records to RecyclerView rows that show the class name and the
 * posted time. Rows are inflated from lesson_list_row and filled in onBindViewHolder, and update
 * swaps the whole backing list and rebinds every row.
 */
package barton.edu.app

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import barton.edu.app.model.LessonHistory

import java.text.SimpleDateFormat
import java.util.Date

class LessonHistoryListAdapter
    (private var lessonHistoryList: List<LessonHistory>) :
    RecyclerView.Adapter<LessonHistoryListAdapter.LessonViewHolder>() {

    /**
     * View holder class
     */

    inner class LessonViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var title: TextView = view.findViewById(R.id.title)
        var time: TextView = view.findViewById(R.id.year)

    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): LessonViewHolder {

        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.lesson_list_row, parent, false)

        return LessonViewHolder(itemView)
    }

    // postedOn goes through Date(Long), so it is read as epoch milliseconds. It is printed as
    // year-month-day, a slash, then 24-hour time, using the device's default locale and time zone.
    override fun onBindViewHolder(holder: LessonViewHolder, position: Int) {
        val lessonHistory = lessonHistoryList[position]
        holder.title.text = lessonHistory.className
        val dateFormat = SimpleDateFormat("yyyy-MM-dd / HH:mm")

        holder.time.text = dateFormat.format(Date(lessonHistory.postedOn))
    }

    override fun getItemCount(): Int {
        return lessonHistoryList.size
    }

    // Keeps the given list's reference rather than copying it, and notifyDataSetChanged makes
    // every visible row bind again.
    fun update(lessonHistories: List<LessonHistory>) {
        this.lessonHistoryList = lessonHistories
        notifyDataSetChanged()
    }

}
