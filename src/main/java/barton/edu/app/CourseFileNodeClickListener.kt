/*
 * On a tree node click, casts the node's holder to CourseFileHolder and updates its sign; other
 * holder types throw.
 */
package barton.edu.app

import barton.edu.app.lesson.coursefiles.CourseFileHolder

import com.unnamed.b.atv.model.TreeNode

object CourseFileNodeClickListener : TreeNode.TreeNodeClickListener {
    override fun onClick(node: TreeNode, value: Any?) {
        val holder: CourseFileHolder = node.viewHolder as CourseFileHolder
        holder.updateSign(node)
    }
}
