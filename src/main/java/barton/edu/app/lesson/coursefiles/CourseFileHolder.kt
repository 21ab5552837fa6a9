package barton.edu.app.lesson.coursefiles

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import barton.edu.app.R

import com.unnamed.b.atv.model.TreeNode

/**
 * Tree row of the course files: a sign ("+" or "-" for a user's folder, blank for a file) and a
 * name.
 */
class CourseFileHolder(context: Context) : TreeNode.BaseNodeViewHolder<IconTreeItem>(context) {
    /**
     * Set in createNodeView; calling updateSign before a view is created throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var sign: TextView

    override fun createNodeView(node: TreeNode, value: IconTreeItem): View {
        val view = LayoutInflater.from(context).inflate(R.layout.course_file_list_row, null, false)
        sign = view.findViewById(R.id.sign)
        // The icon string is shown as plain text in the sign view.
        sign.text = value.icon
        view.findViewById<TextView>(R.id.name).text = value.text
        return view
    }

    // The tree runs a node's click listener before it toggles the node, so the sign shows the
    // state the node is about to take: "-" when it opens, "+" when it closes.
    fun updateSign(node: TreeNode) {
        sign.text = if (node.isExpanded) "+" else "-"
    }
}
