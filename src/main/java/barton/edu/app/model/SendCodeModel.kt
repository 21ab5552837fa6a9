/*
 * Nullable phone and title for a send-code request.
 */
package barton.edu.app.model

class SendCodeModel (var phone: String?,
                     var title: String?)
