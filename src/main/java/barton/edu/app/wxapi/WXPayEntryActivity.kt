/*
 * Receives WeChat Pay results, which the WeChat SDK delivers to this activity as an intent.
 * onCreate and onNewIntent pass the intent to handleIntent, which calls back onResp. On success
 * the activity posts the user and order ids to the backend. On cancel or error it sets
 * Singleton.orderStatus to FAILED, shows a toast and closes. The user and order are read from
 * Singleton, so they must be set before the payment starts.
 */
package barton.edu.app.wxapi

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import barton.edu.app.R
import barton.edu.app.Singleton
import barton.edu.app.ui.deposit.PaypalVerifyModel
import com.google.gson.Gson
import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.TextHttpResponseHandler
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import cz.msebera.android.httpclient.Header
import cz.msebera.android.httpclient.entity.StringEntity

class WXPayEntryActivity :AppCompatActivity(), IWXAPIEventHandler {
    private lateinit var api: IWXAPI
    /**
     * Holds the message for the outcome; on success it is set but never shown.
     */
    var result = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pay_result)
        // api must be set up here, because onNewIntent uses it too.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        api.registerApp("YOUR_WECHAT_APP_ID")
        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent, so getIntent afterwards returns the newest result, not the
        // one that created the activity.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onResp(resp: BaseResp?) {
        // Responses of other types are ignored, and the activity stays open.
        if (resp != null && resp.type == ConstantsAPI.COMMAND_PAY_BY_WX){
            when(resp.errCode){
                // On success the activity stays open until the backend call
                // returns.
                BaseResp.ErrCode.ERR_OK -> {
                    result = getString(R.string.pay_done)
                    updateBackend()
                }

                BaseResp.ErrCode.ERR_USER_CANCEL -> {
                    result = getString(R.string.pay_cancelled)
                    Singleton.orderStatus = "FAILED"
                    Toast.makeText(this, result, Toast.LENGTH_SHORT).show()
                    finish()
                }

                else -> {
                    Singleton.orderStatus = "FAILED"
                    // Falls back to the generic failure text when WeChat gives no error string.
                    result = resp.errStr ?: getString(R.string.paymentFail)
                    Toast.makeText(this, result, Toast.LENGTH_SHORT).show()
                    finish()
                }
            }
        }
    }

    /**
     * Requests from WeChat are not handled.
     */
    override fun onReq(req: BaseReq?) {
    }

    /**
     * Sends the paid order for server-side confirmation. The activity finishes whether or not the
     * call succeeds, without reading the reply or changing Singleton.orderStatus.
     */
    private fun updateBackend() {
        val model = PaypalVerifyModel(Singleton.user.id, Singleton.orderId)

        val sendData = Gson().toJson(model)
        // The JSON body is encoded as UTF-8, and the content type is given separately in post().
        val entity = StringEntity(sendData, "utf-8")
        val client = AsyncHttpClient()
        // Authenticates with the logged-in user's token as a Bearer credential.
        client.addHeader("Authorization", "Bearer ${Singleton.user.auth}")
        client.post(this, "https://school.example/api/wechatpay/phone", entity, "application/json", object : TextHttpResponseHandler() {
            override fun onSuccess(statusCode: Int, headers: Array<Header>?, res: String?) {
                finish()
            }
            override fun onFailure(statusCode: Int, headers: Array<Header>?, res: String?, throwable: Throwable?) {
                finish()
            }
        })
    }
}
