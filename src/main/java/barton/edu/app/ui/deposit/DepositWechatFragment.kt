/*
 * Lets the user enter an amount, starts a WeChat order on a background thread through WxPayer,
 * then polls a payment endpoint and colours a status banner to match the result. The click handler
 * and checkPayStatus share state through Singleton: orderStatus is cleared before each order, and
 * orderId and user.auth are read on every poll. The first poll runs 3 seconds after the order
 * thread starts, without waiting for it to finish. Every poll is posted through the one handler
 * field, so onDestroyView can drop all pending polls at once.
 */
package barton.edu.app.ui.deposit

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import barton.edu.app.R
import barton.edu.app.Singleton
import barton.edu.app.wxpay.WxPayer
import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.TextHttpResponseHandler
import cz.msebera.android.httpclient.Header
import org.json.JSONObject

class DepositWechatFragment : Fragment() {
    private lateinit var imageViewQrCode: ImageView
    internal lateinit var paymentStatus : TextView
    /**
     * Built with the looper of the thread that creates the fragment. Every delayed poll goes
     * through this handler so one removeCallbacksAndMessages call cancels them all.
     */
    internal var handler = Handler()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_deposit_wechat, container, false)

        paymentStatus =  root.findViewById(R.id.paymentStatus)
        imageViewQrCode = root.findViewById(R.id.imageViewQrCode)
        paymentStatus.visibility = View.INVISIBLE
        // The banner stays hidden in the warning colour until a deposit is started.
        paymentStatus.setBackgroundColor(ContextCompat.getColor(context!!, R.color.colorWarn))

        var amountInput = root.findViewById<EditText>(R.id.amount)
        root.findViewById<Button>(R.id.deposit).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                // Clearing the status stops a "FAILED" left from an earlier order from ending the
                // new order's polling on its first check.
                Singleton.orderStatus = ""
                if (TextUtils.isEmpty(amountInput.text.toString())) {
                    amountInput.error = getString(R.string.please_enter_amount)
                } else {
                    // For example, "12.5" gives 12.5, while "abc" gives 0.0, which the next check
                    // rejects.
                    val amount = amountInput.text.toString().toDoubleOrNull() ?: 0.0;
                    // Amounts below 0.01, including zero, negatives and text that is no number
                    // such as a lone ".", are rejected; 0.01 itself is accepted.
                    if (amount < 0.01) {
                        amountInput.setError(getString(R.string.please_enter_bigger_amount))
                    } else {
                        // The banner shows the in-progress text in the warning colour before the
                        // order is placed.
                        paymentStatus.visibility = View.VISIBLE
                        paymentStatus.setBackgroundColor(
                            ContextCompat.getColor(
                                context!!,
                                R.color.colorWarn
                            )
                        )
                        paymentStatus.setText(R.string.paymentInProgress)
                        // The order call runs off the UI thread. An exception is only printed, and
                        // the poll below is still scheduled.
                        Thread {
                            try {
                                WxPayer(activity as Activity).order(amount)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }.start()
                        // The first status check runs 3000 ms later, whether or not the order call
                        // has returned.
                        handler.postDelayed(Runnable {
                            checkPayStatus()
                        }, 3000)
                    }
                }
            }
        })

        return root
    }

    // A status check still pending when the screen goes away is dropped.
    override fun onDestroyView() {
        super.onDestroyView()
        handler.removeCallbacksAndMessages(null)
    }

    companion object {
        private const val TAG = "DepositWechatFragment"
    }

    // Polls the payment status every 3 seconds until the order is paid or marked failed
    internal fun checkPayStatus() {
        // Once the fragment has left its activity, polling stops.
        if (activity == null) {
            return
        }
        // A "FAILED" status is checked locally before any request is made. It shows the error
        // colour and schedules no further poll.
        if (Singleton.orderStatus == "FAILED") {
            paymentStatus.setText(R.string.wechat_pay_failed)
            paymentStatus.setBackgroundColor(ContextCompat.getColor(context!!, R.color.colorError))
            return
         }

        val httpClient = AsyncHttpClient()
        // The user's auth value is sent as a bearer token on each status request.
        httpClient.addHeader("Authorization", "Bearer " + Singleton.user.auth)
        httpClient.get(activity as Context, "https://payments.example/api/wechatpay/" + Singleton.orderId, object : TextHttpResponseHandler() {

            // A failed request shows the failure banner but still schedules another poll, so a
            // later successful response can turn the banner green.
            override fun onFailure(statusCode: Int, headers: Array<Header>?, responseString: String?, throwable: Throwable?) {
                if (activity != null) {
                    activity!!.runOnUiThread(object : Runnable {
                        override fun run() {
                            paymentStatus.setText(R.string.wechat_pay_failed)
                            paymentStatus.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.colorError))
                            handler.postDelayed(Runnable {
                                checkPayStatus()
                            }, 3000)
                        }
                    })
                }
            }

            override fun onSuccess(statusCode: Int, headers: Array<Header>, responseString: String) {
                val resp = JSONObject(responseString)
                // A "paid" value of 1 shows success and ends polling. Any other integer leaves the
                // banner unchanged and checks again in 3 seconds.
                if (resp.getInt("paid") == 1) {
                    if (activity != null) {
                        activity!!.runOnUiThread(object : Runnable {
                            override fun run() {
                                paymentStatus.setText(R.string.wechat_pay_ok)
                                paymentStatus.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.colorSuccess))
                            }
                        })
                    }
                } else {
                    // This re-post runs on the handler's thread rather than through runOnUiThread,
                    // and is dropped if the view has been destroyed.
                    handler.postDelayed(Runnable {
                        checkPayStatus()
                    }, 3000)
                }
            }
        })
    }
}
