/*
 * Pairs a nullable type tag with an untyped, mutable payload.
 */
package barton.edu.app.chat

class ChatData (
  var type: String?,
  var payload: Any?
)
