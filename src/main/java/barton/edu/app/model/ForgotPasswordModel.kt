/*
 * Nullable email and phone for a forgot-password request.
 */
package barton.edu.app.model

class ForgotPasswordModel(var email: String?,
                          var phone: String?)
