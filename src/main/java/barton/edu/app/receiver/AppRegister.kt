/*
 * Registers the app with the WeChat SDK, using a fixed app id string, each time this receiver gets
 * a broadcast.
 */
package barton.edu.app.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.tencent.mm.opensdk.openapi.WXAPIFactory

class AppRegister : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        WXAPIFactory.createWXAPI(context, null).registerApp("WECHAT_APP_ID");

    }

}
