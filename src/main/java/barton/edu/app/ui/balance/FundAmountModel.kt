/*
 * Holds one currency and amount pair, which default to USD and zero.
 */
package barton.edu.app.ui.balance

class FundAmountModel(
        var currency: String = "USD",
        var amount: Number = 0
)
