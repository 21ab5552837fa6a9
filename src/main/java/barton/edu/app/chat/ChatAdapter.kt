/*
 * Binds chat messages to recycler rows, each holding a left and a right layout. Messages whose
 * username differs from myName fill the left side with the sender's name; the rest fill the right
 * side labelled "Me". A "text" message is shown as text. Any other type treats the body as an
 * image URL that Picasso loads, and tapping the image opens it full screen with zoom. add inserts
 * at index 0, and every change rebinds the whole list.
 */
package barton.edu.app.chat

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

import androidx.recyclerview.widget.RecyclerView

import barton.edu.app.R
import barton.edu.app.model.ChatMessage
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import barton.edu.app.utility.Utility

import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import java.text.SimpleDateFormat
import java.util.Date

class ChatAdapter(private val myName: String, private var messages: MutableList<ChatMessage>, private val activity: Activity) : RecyclerView.Adapter<ChatViewHolder>() {

  /**
   * Swaps the list reference rather than copying it, then rebinds every row since no diff is
   * computed.
   */
  fun updateMessage(messages: MutableList<ChatMessage>) {
    this.messages = messages
    notifyDataSetChanged()
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatViewHolder {
    val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_chat_item, parent, false)
    return ChatViewHolder(view)
  }

  override fun onBindViewHolder(holder: ChatViewHolder, position: Int) {
    val message = messages[position]
    // The nested message must be non-null, or !! throws here.
    val text = Utility.removeLastCharIfIsReturn(message.message!!.message)
    if (myName != message.username) {
      holder.leftLayout.visibility = View.VISIBLE
      // Render left item
      holder.leftName.text = message.username
      // Only the exact type "text" is shown as text; every other value, null included, takes the
      // image branch.
      if (message.message!!.type == "text") {
        holder.leftTextView.text = text
        holder.leftTextView.visibility = View.VISIBLE
        holder.leftImage.visibility = View.GONE
      } else {
        holder.leftImage.visibility = View.VISIBLE
        Picasso.get().load(text)
            .fit()
            .centerCrop()
            .into(holder.leftImage)
        holder.leftTextView.visibility = View.GONE
        holder.leftImage.setOnClickListener { showImageScreen(text) }
      }
      // Holders are recycled, so the unused side must be hidden on each bind or a previous
      // message's layout would stay visible.
      holder.rightLayout.visibility = View.GONE
      // postedOn is read as epoch milliseconds and formatted in the device's default time zone;
      // for example 0 prints 1970/01/01 00:00 under UTC.
      val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm")
      val resultDate = Date(message.postedOn)
      holder.leftTime.text = sdf.format(resultDate)
    }
    else {
      holder.rightLayout.visibility = View.VISIBLE
      holder.rightName.text = "Me"
      if (message.message!!.type == "text") {
        holder.rightTextView.text = text
        holder.rightTextView.visibility = View.VISIBLE
        holder.rightImage.visibility = View.GONE
      } else {
        holder.rightImage.visibility = View.VISIBLE
        Picasso.get().load(text)
            .fit()
            .centerCrop()
            .into(holder.rightImage)
        holder.rightTextView.visibility = View.GONE
        holder.rightImage.setOnClickListener { showImageScreen(text) }
      }
      holder.leftLayout.visibility = View.GONE
      val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm")
      val resultDate = Date(message.postedOn)
      holder.rightTime.text = sdf.format(resultDate)
    }
  }

  private fun showImageScreen(url: String) {
    // The dialog fills the screen with a translucent background and closes on back or outside tap.
    val imageDialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    imageDialog.setContentView(R.layout.layout_imageview)
    imageDialog.window!!.setFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN)
    imageDialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    imageDialog.window!!.setBackgroundDrawableResource(R.color.transparent33)
    imageDialog.setCancelable(true)

    // Popup
    val imageView: SubsamplingScaleImageView = imageDialog.findViewById(R.id.imageView)

    val target = object : Target {
      override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
        imageView.setImage(ImageSource.bitmap(bitmap))
      }

      override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {

      }

      override fun onPrepareLoad(placeHolderDrawable: Drawable?) {

      }
    }
    // Picasso holds its target weakly; the image view keeps it until the bitmap arrives.
    imageView.tag = target
    Picasso.get().load(url).into(target)

    imageDialog.show()
  }

  override fun getItemCount(): Int {
    if (messages == null) {
      messages = ArrayList()
    }
    return messages.size
  }

  /**
   * Inserting at the front keeps the newest added message at position 0.
   */
  fun add(chatMessage: ChatMessage) {
    messages.add(0, chatMessage)
    notifyDataSetChanged()
  }
}
