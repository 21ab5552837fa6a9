/*
 * Pairs a phone string with a code string; either may be null.
 */
package barton.edu.app.model

class VerifyCodeModel(
        var phone:String?,
        var code:String?
)
