package barton.edu.app.wxpay

import android.app.Activity

import barton.edu.app.Singleton
import barton.edu.app.ui.deposit.PayByModel
import barton.edu.app.ui.deposit.PayByPhoneWechatModel

import com.google.gson.Gson
import com.loopj.android.http.AsyncHttpResponseHandler
import com.loopj.android.http.SyncHttpClient
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import cz.msebera.android.httpclient.Header
import cz.msebera.android.httpclient.entity.StringEntity

/**
 * Orders a WeChat app payment for the signed-in user and hands the pay request to WeChat. order()
 * blocks until the backend answers, so it is called off the main thread.
 */
class WxPayer(private val activity: Activity) {

    fun order(amount: Double) {
        // The amount is narrowed to Float, which keeps about seven significant digits, so 12.34 is
        // sent as the nearest float.
        val payByModel = PayByModel("CNY", amount.toFloat(), Singleton.user.id)
        val entity = StringEntity(Gson().toJson(payByModel), "utf-8")
        val client = SyncHttpClient()
        client.addHeader("Authorization", "Bearer " + Singleton.user.auth)
        // The calling thread has no Looper, so the handler answers on the request's own thread.
        client.post(activity, "https://payments.example/api/wechatpay/order", entity, "application/json",
                object : AsyncHttpResponseHandler(true) {
                    override fun onSuccess(statusCode: Int, headers: Array<Header>?, responseBody: ByteArray) {
                        // The body is decoded as UTF-8 JSON into the pay parameters.
                        val order = Gson().fromJson(String(responseBody, Charsets.UTF_8), PayByPhoneWechatModel::class.java)
                        // The deposit screen polls the payment status by this id.
                        Singleton.orderId = order.orderId
                        // pay runs on the request's thread as well, which is not the main thread.
                        pay(order)
                    }

                    // Marks the order failed, which ends the deposit screen's polling.
                    override fun onFailure(statusCode: Int, headers: Array<Header>?, responseBody: ByteArray?,
                                           error: Throwable?) {
                        Singleton.orderStatus = "FAILED"
                    }
                })
    }

    private fun pay(order: PayByPhoneWechatModel) {
        // The app is registered under the appId from this answer before every request, not under a
        // built-in one.
        val api = WXAPIFactory.createWXAPI(activity, order.appId)
        api.registerApp(order.appId)
        val req = PayReq()
        req.appId = order.appId
        req.partnerId = order.partnerId
        req.prepayId = order.prepayId
        req.packageValue = order.packageValue
        req.nonceStr = order.nonceStr
        req.timeStamp = order.timeStamp
        // Every field is copied exactly as the backend sent it.
        req.sign = order.sign
        api.sendReq(req)
    }
}
