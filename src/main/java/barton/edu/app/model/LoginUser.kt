package barton.edu.app.model

/**
 * Sign-in credentials sent as JSON to the login endpoint.
 */
class LoginUser(var email: String?,
                var password: String?)
