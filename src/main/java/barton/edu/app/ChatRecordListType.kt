/*
 * Gson type token for parsing a JSON array into a nullable ArrayList of ChatMessage.
 */
package barton.edu.app

import barton.edu.app.model.ChatMessage

import com.google.gson.reflect.TypeToken

class ChatRecordListType: TypeToken<ArrayList<ChatMessage>?>(){

}
