/*
 * Text HTTP response handler with empty callbacks: success and failure responses are both
 * discarded, so the caller gets no result or error.
 */
package barton.edu.app

import com.loopj.android.http.TextHttpResponseHandler

import cz.msebera.android.httpclient.Header

class SendMessageResponseHandler: TextHttpResponseHandler(){
    override fun onFailure(
        statusCode: Int,
        headers: Array<Header?>?,
        responseString: String?,
        throwable: Throwable
    ) {

    }

    override fun onSuccess(
        statusCode: Int,
        headers: Array<Header?>,
        responseString: String
    ) {

    }
}
