/*
 * Binds Lesson objects to lesson_list_row rows showing the lesson name, the teacher's display name
 * and the lesson time. LessonListActivity calls update after each successful fetch, which swaps
 * the list reference and rebinds all rows.
 */
package barton.edu.app

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import barton.edu.app.model.Lesson

import java.text.SimpleDateFormat
import java.util.Date

class LessonListAdapter
    (private var lessonsList: List<Lesson>) :
    RecyclerView.Adapter<LessonListAdapter.LessonViewHolder>() {

    /**
     * View holder class
     */

    inner class LessonViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var title: TextView = view.findViewById(R.id.title)
        /**
         * The teacher name goes into the row view whose id is genre, since both adapters share one
         * row layout.
         */
        var teacher: TextView = view.findViewById(R.id.genre)
        var time: TextView = view.findViewById(R.id.year)

    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): LessonViewHolder {

        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.lesson_list_row, parent, false)

        return LessonViewHolder(itemView)
    }

    // Keeps the caller's list reference, which is how LessonListActivity's lessons and this
    // adapter stay the same list.
    fun update(list: List<Lesson>) {
        this.lessonsList = list
        notifyDataSetChanged()
    }

    // The !! throws for a lesson without a teacher. time is read as epoch milliseconds and uses
    // the same pattern, default locale and default time zone as the history list.
    override fun onBindViewHolder(holder: LessonViewHolder, position: Int) {
        val lesson = lessonsList[position]
        holder.title.text = lesson.name
        holder.teacher.text = lesson.teacher!!.displayName
        val dateFormat = SimpleDateFormat("yyyy-MM-dd / HH:mm")

        holder.time.text = dateFormat.format(Date(lesson.time))
    }

    override fun getItemCount(): Int {
        return lessonsList.size
    }


}
