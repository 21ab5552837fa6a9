/*
 * Pairs a code URL with an order id, both set by the constructor.
 */
package barton.edu.app.ui.deposit

class PayByReturn{
    var codeUrl : String = ""
    var orderId: String = ""
    constructor(codeUrl: String, orderId: String) {
        this.codeUrl = codeUrl
        this.orderId= orderId
    }
}
