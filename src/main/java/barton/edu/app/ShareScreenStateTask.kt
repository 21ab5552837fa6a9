package barton.edu.app

import android.os.Handler

import android.widget.FrameLayout

import barton.edu.app.model.ClassScreenModel
import barton.edu.app.model.ShareScreen

/**
 * Applies a screen-share start or stop. The 1000 ms delays let the screen video view be torn down
 * before the layout is hidden and the videos are re-laid out.
 */
class ShareScreenStateTask(private val activity: Lesson2Activity, private val shareScreen: ShareScreen):Runnable {
    override fun run() {
        if (shareScreen.share) {
            activity.currentClassScreen =
                ClassScreenModel(
                    activity.lesson!!.id,
                    activity.user!!.id,
                    shareScreen.screenId
                )
        } else {
            // On stop, the holder and views for the shared screen are removed before the delayed
            // hide, and later joiners no longer get a screen slot.
            activity.mUidsVideoHolderList.remove(shareScreen.screenId)
            activity.currentClassScreen.screenId = -1
            val screenVideo = activity.mainView.findViewById<FrameLayout>(R.id.screenVideo)
            if (screenVideo != null) {
                screenVideo.removeAllViews()
            }
            Handler(this.activity.mainLooper).postDelayed({
                activity.hideScreenView()
            }, 1000)
        }
        // Runs for both start and stop, so the video layout is always refreshed one second later.
        Handler(this.activity.mainLooper).postDelayed({
            activity.updateVideos()
        }, 1000)
    }

}
