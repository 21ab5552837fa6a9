/*
 * Id and coin count, both defaulting to zero when omitted.
 */
package barton.edu.app.model

class CoinModel(var id:Int = 0,
                var coin:Int = 0)
