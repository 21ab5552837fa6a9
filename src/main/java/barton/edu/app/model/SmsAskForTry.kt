/*
 * Mutable holder for a message, its id, a Long time and an Int recipient.
 */
package barton.edu.app.model

class SmsAskForTry(var id:Int
,var message:String
,var messageTime:Long
,var messageTo:Int)
