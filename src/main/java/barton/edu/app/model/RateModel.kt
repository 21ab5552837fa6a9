/*
 * Rating inside a class from one user id to another, with its value and time.
 */
package barton.edu.app.model

class RateModel(var id:Int,
                var idClass:Int,
                var rateFrom:Int,
                var rateTo:Int,
                var rateValue:Int,
                var rateTime:Long)
