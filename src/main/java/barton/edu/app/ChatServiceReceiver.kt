/*
 * Routes channel messages from other accounts to the lesson activity by their type field. Each
 * message is parsed as ChatData. Its payload is then turned back into JSON and parsed again into
 * the model for that type, and the matching Runnable is posted to the UI thread. Share-screen,
 * rose and stick messages also update activity state on the calling thread first. Unknown types
 * are ignored.
 */
package barton.edu.app

import barton.edu.app.chat.ChatData
import barton.edu.app.chat.ChatReceiver
import barton.edu.app.model.BoardRichTextModel
import barton.edu.app.model.ChatMessage
import barton.edu.app.model.CoinModel
import barton.edu.app.model.Mute
import barton.edu.app.model.RoseModal
import barton.edu.app.model.ShareScreen
import barton.edu.app.model.ShowingBoard
import barton.edu.app.model.ShowingBoardData
import barton.edu.app.model.StickModel
import barton.edu.app.model.TextModal

import com.google.gson.Gson

class ChatServiceReceiver(val activity: Lesson2Activity) : ChatReceiver {

    override fun process(channelID: String, account: String, uid: String, msg: String) {

        // Messages from the current user's own account are dropped; the !! throws if the activity
        // has no user yet.
        if (account != activity.user!!.id.toString()) {
            val chatData = Gson().fromJson(msg, ChatData::class.java)
            if (chatData.type == "chat") {
                // ChatData holds the payload untyped, so it is serialized and parsed again to get
                // a typed ChatMessage.
                val json = Gson().toJson(chatData.payload)
                val messageModel = Gson().fromJson(json, ChatMessage::class.java)
                // The unread counter rises only when the username differs from the display name,
                // compared case-sensitively; the message is added either way.
                if (!messageModel.username.equals(
                        activity.user!!.displayName,
                        ignoreCase = false
                    )
                ) {
                    activity.increaseChatCounter()
                }
                activity.runOnUiThread(AddChatMessage(this, messageModel))
            } else if (chatData.type == "teachertogglemic") {
                val json = Gson().toJson(chatData.payload)
                val modal = Gson().fromJson(
                    json,
                    Mute::class.java
                )
                activity.runOnUiThread(ApplyMute(this, modal))
            } else if (chatData.type == "TEACHER_SHARE_SCREEN") {
                val json = Gson().toJson(chatData.payload)
                val shareScreen = Gson().fromJson(
                    json,
                    ShareScreen::class.java
                )
                // Runs on the receiving thread before the UI task is posted, so the activity holds
                // the new share state before ShareScreenStateTask runs.
                activity.refreshWithShareScreenState(shareScreen)
                activity.runOnUiThread(ShareScreenStateTask(activity, shareScreen))
            } else if (chatData.type == "teachertoggleboard") {
                val json = Gson().toJson(chatData.payload)
                val showingBoard = Gson().fromJson(
                    json,
                    ShowingBoard::class.java
                )
                // A true board flag clears the whiteboard rather than showing it; showing happens
                // in the teacherboarddata branch.
                if (showingBoard.board) {
                    activity.runOnUiThread(ClearWhiteBoard(this))
                } else {
                    activity.runOnUiThread(HideWhiteBoard(this))
                }
            } else if (chatData.type == "teacherboarddata") {
                val json = Gson().toJson(chatData.payload)
                val showingBoardData = Gson().fromJson(
                    json,
                    ShowingBoardData::class.java
                )
                activity.runOnUiThread(ShowWhiteBoard(this, showingBoardData))
            } else if (chatData.type == "TEACHER_RICH_TEXT_BOARD_TOGGLE") {
                val json = Gson().toJson(chatData.payload)
                val boardRichTextModel = Gson().fromJson(
                    json,
                    BoardRichTextModel::class.java
                )
                // False hides the teaching view and true shows the text modal; its content is set
                // by the TEACHER_RICH_TEXT_BOARD_DATA branch.
                if (!boardRichTextModel.boardRichText) {
                    activity.runOnUiThread(HideTeachingView(this))
                } else {
                    activity.runOnUiThread(ShowTextModal(this))
                }
            } else if (chatData.type == "TEACHER_RICH_TEXT_BOARD_DATA") {
                val json = Gson().toJson(chatData.payload)
                val modal = Gson().fromJson(
                    json,
                    TextModal::class.java
                )
                activity.runOnUiThread(SetTextModal(this, modal))
            } else if (chatData.type == "GIVE_ROSE") {
                val json = Gson().toJson(chatData.payload)
                val roseModal = Gson().fromJson(
                    json,
                    RoseModal::class.java
                )
                // The rose count is stored by id before the UI task is posted, so the map holds
                // the value even before that task runs; a repeated id overwrites.
                activity.roseValuesMap.put(roseModal.id, roseModal.rose)
                activity.runOnUiThread(ApplyRose(this, roseModal))
            } else if (chatData.type == "GIVE_STICK") {
                val json = Gson().toJson(chatData.payload)
                val stickModel = Gson().fromJson(
                    json,
                    StickModel::class.java
                )
                // As with roses, the latest stick count for an id replaces any earlier one.
                activity.stickValuesMap.put(stickModel.id, stickModel.stick)
                activity.runOnUiThread(ApplyStick(this, stickModel))
            } else if (chatData.type == "GIVE_COIN") {
                val json = Gson().toJson(chatData.payload)
                val coinModel = Gson().fromJson(
                    json,
                    CoinModel::class.java
                )
                // Coins are not recorded in a map; only the UI task receives them.
                activity.runOnUiThread(ApplyCoin(this, coinModel))
            }
        }
    }
}
