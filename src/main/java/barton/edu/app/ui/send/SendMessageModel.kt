/*
 * Request body for the contact message post, serialized to JSON by Gson.
 */
package barton.edu.app.ui.send

class SendMessageModel(
    var userId: Int?,
    var subject: String?,
    var message: String?
) {
}
