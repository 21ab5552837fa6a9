/*
 * Holds the views of one chat row, which has a left and a right message layout, each with its own
 * name, text, time and image views. Every view is looked up once when the holder is built, so
 * later binding reuses the references. Because the fields have non-null types, a row layout
 * lacking any of these ids fails as soon as the holder is constructed.
 */
package barton.edu.app.chat

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import barton.edu.app.R

class ChatViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {
    internal var leftLayout: LinearLayout = itemView.findViewById(R.id.chat_left_msg_layout)
    internal var rightLayout: LinearLayout = itemView.findViewById(R.id.chat_right_msg_layout)
    internal var leftTextView: TextView = itemView.findViewById(R.id.chat_left_msg_text_view)
    internal var leftName: TextView = itemView.findViewById(R.id.chat_left_name_text_view)
    internal var leftImage: ImageView = itemView.findViewById(R.id.chat_left_image)
    internal var rightName: TextView = itemView.findViewById(R.id.chat_right_name_text_view)
    internal var rightTextView: TextView = itemView.findViewById(R.id.chat_right_msg_text_view)
    internal var leftTime: TextView = itemView.findViewById(R.id.chat_left_time_text_view)
    internal var rightTime: TextView = itemView.findViewById(R.id.chat_right_time_text_view)
    internal var rightImage: ImageView = itemView.findViewById(R.id.chat_right_image)
}
