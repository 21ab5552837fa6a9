/*
 * Binds a fixed list of Action objects to rows inflated from action_list_row, writing each
 * action's label into the row's title view; the row count is the list's size.
 */
package barton.edu.app

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import barton.edu.app.model.Action

/**
 * Shows each Action as a row with its label.
 */
class ActionAdapter
    (private val actions: List<Action>) :
    RecyclerView.Adapter<ActionAdapter.ActionViewHolder>() {

    inner class ActionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var title: TextView = view.findViewById(R.id.title)
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): ActionViewHolder {
        // Passing false for attachToRoot leaves attaching the row to RecyclerView, while parent
        // still supplies its layout params.
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.action_list_row, parent, false)
        return ActionViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ActionViewHolder, position: Int) {
        holder.title.text = actions[position].label
    }

    override fun getItemCount(): Int {
        return actions.size
    }
}
