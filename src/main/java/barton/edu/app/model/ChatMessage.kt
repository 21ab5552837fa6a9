/*
 * Open chat message holding sender name, posting time and inner content.
 */
package barton.edu.app.model

open class ChatMessage(
    var username: String?,
    var postedOn: Long,
    var message: ChatInnerMessage?)
