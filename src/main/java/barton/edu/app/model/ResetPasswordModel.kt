/*
 * Password reset form: email, old, new and confirmed passwords plus an auth string, all nullable.
 */
package barton.edu.app.model

class ResetPasswordModel(var email:String?,
                         var oldPassword:String?,
                         var newPassword:String?,
                         var confirmPassword:String?,
                         var auth:String?)
