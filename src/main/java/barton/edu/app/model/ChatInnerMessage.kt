/*
 * Inner content of a chat message: a nullable type string and nullable message text.
 */
package barton.edu.app.model

class ChatInnerMessage (var type:String?,
                        var message:String?)
