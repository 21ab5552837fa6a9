/*
 * Builds a chat message from an existing one's field values, then adds class and user ids.
 */
package barton.edu.app.model

class ChatMessagePost (chatMessage: ChatMessage,
                       var idClass:Int,
                       var idUser:Int):
    ChatMessage(chatMessage.username,chatMessage.postedOn,chatMessage.message)
