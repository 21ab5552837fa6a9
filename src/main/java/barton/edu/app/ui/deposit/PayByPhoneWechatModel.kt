/*
 * Groups eight string values, among them a sign, a time stamp and an order id. The only
 * constructor sets every field, and all of them stay writable afterwards.
 */
package barton.edu.app.ui.deposit

class PayByPhoneWechatModel {
    var appId: String
    var nonceStr: String
    var packageValue : String
    var prepayId: String
    var partnerId: String
    var sign: String
    var timeStamp: String
    var orderId: String

    constructor(appId: String, nonceStr : String, packageValue: String, prepayId: String, partnerId : String,
                sign: String, timeStamp: String, orderId:String) {
        this.appId = appId
        this.nonceStr = nonceStr
        this.packageValue = packageValue
        this.prepayId = prepayId
        this.partnerId = partnerId
        this.sign = sign
        this.timeStamp = timeStamp
        this.orderId = orderId
    }
}
