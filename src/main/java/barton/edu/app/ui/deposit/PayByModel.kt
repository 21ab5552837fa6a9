/*
 * Holds a currency, a price and a user id, all set by its only constructor.
 */
package barton.edu.app.ui.deposit

class PayByModel {
    var currency: String = ""
    var price: Float = 0.0f
    var userId: Int = 0

    constructor(currency: String, price: Float, userId: Int) {
        this.currency = currency
        this.price = price
        this.userId = userId
    }
}
