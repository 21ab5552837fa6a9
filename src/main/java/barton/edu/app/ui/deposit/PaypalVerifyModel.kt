/*
 * Pairs a user id with an order id. The empty constructor leaves them at 0 and "".
 */
package barton.edu.app.ui.deposit

class PaypalVerifyModel {
    var userId: Int = 0
    var orderId: String = ""

    constructor(userId : Int, orderId: String) {
        this.userId = userId
        this.orderId = orderId
    }

    constructor()
}
