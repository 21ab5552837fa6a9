/*
 * Registration form data: phone, email, password typed twice and role, all nullable.
 */
package barton.edu.app.model

class RegisterUserModel(var phone:String?,
                        var email:String?,
                        var password:String?,
                        var retypePassword:String?,
                        var role:String?)
