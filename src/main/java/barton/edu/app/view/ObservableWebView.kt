/*
 * A WebView that passes each scroll change, after the base handling, to a single optional
 * callback. It also makes the protected computeVerticalScrollRange readable from outside through
 * getVerticalScrollRange. Setting a new callback replaces the previous one.
 */
package barton.edu.app.view

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * A WebView that reports its scroll changes and exposes its full vertical scroll range.
 */
class ObservableWebView : WebView {
    private var onScrollChangedCallback: OnScrollChangedCallback? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        onScrollChangedCallback?.onScroll(l, t, oldl, oldt)
    }

    fun setOnScrollChangedCallback(onScrollChangedCallback: OnScrollChangedCallback) {
        this.onScrollChangedCallback = onScrollChangedCallback
    }

    fun getVerticalScrollRange(): Int {
        return computeVerticalScrollRange()
    }

    interface OnScrollChangedCallback {
        fun onScroll(l: Int, t: Int, oldl: Int, oldt: Int)
    }
}
