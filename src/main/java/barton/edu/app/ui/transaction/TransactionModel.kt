/*
 * Holds one payment entry as Gson fills it from the server's JSON.
 */
package barton.edu.app.ui.transaction

class TransactionModel(
    var currency: String = "USD",
    var amount: Number =  0,
    var orderIdPrimary: String,
    var paidOn: Long = 0,
    var channel: String = ""
)
