/*
 * Animates a 50x50 coin across the view along its diagonal, trailed by four fading copies, and
 * plays a coin sound each time startAnimate is called. startAnimate scales the vertical step and
 * trail offset by height/width, then onDraw moves the coin one step per frame and calls invalidate
 * to request the next frame. When the coin goes more than 100 pixels past the right or bottom
 * edge, the position resets to the top-left and animating turns off, so the next start begins from
 * the corner again.
 */
package barton.edu.app.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.View
import barton.edu.app.R

class CoinView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    private var animating = false
    private var coin:Bitmap? = null
    private var left = 0f
    private var top = 0f

    /**
     * Horizontal pixels moved per frame; the vertical step is derived from it.
     */
    private var stepx = 3f

    private var stepy = 1f
    /**
     * A negative offset places each trail copy up and to the left of the coin, behind its
     * direction of travel.
     */
    private var offsetx = -10f
    private var offsety = 10f

    private val paint = Paint()

    fun startAnimate() {
        // Uses the laid-out size. For a 300x600 view, offsety = -10*600/300 = -20 and stepy =
        // 3*600/300 = 6.
        offsety = offsetx * height / width
        stepy = stepx * height / width
        animating = true
        invalidate()
        val sound = MediaPlayer.create(context, R.raw.coin_sound)
        // Each call creates its own player, which releases itself when the sound ends.
        sound.setOnCompletionListener { it.release() }
        sound.start()
    }

    override fun onDraw(canvas: Canvas?) {
        if (!animating)
            return
        // The 100-pixel margin lets the trail, which lags by up to 40 pixels horizontally, leave
        // the view before the animation stops.
        if (left > width + 100) {
            left = 0f
            top = 0f
            animating = false
            invalidate()
            return
        }
        if (top > height + 100) {
            left = 0f
            top = 0f
            animating = false
            invalidate()
            return
        }
        left += stepx
        top += stepy
        if (coin == null){
            // The bitmap is decoded and scaled on the first animated frame only, then reused; the
            // full-size source is recycled straight away.
            val bm = BitmapFactory.decodeResource(resources, R.mipmap.coin)
            coin = Bitmap.createScaledBitmap(bm, 50, 50, false)
            bm.recycle()
        }
        if (canvas != null && coin != null) {
            // fading trail behind the coin, most transparent copy first
            paint.setAlpha(56)
            canvas.drawBitmap(coin!!, left + 4 * offsetx, top + 4 * offsety, paint)

            paint.setAlpha(106)
            canvas.drawBitmap(coin!!, left + 3 * offsetx, top + 3 * offsety, paint)

            paint.setAlpha(156)
            canvas.drawBitmap(coin!!, left + 2 * offsetx, top + 2 * offsety, paint)

            paint.setAlpha(206)
            canvas.drawBitmap(coin!!, left + offsetx, top + offsety, paint)

            paint.setAlpha(255)
            canvas.drawBitmap(coin!!, left, top, paint)
        }
        // Requesting another draw each frame keeps the animation running until one of the edge
        // checks above stops it.
        invalidate()
    }
}
