/*
 * Draws one green filled bar rising from the view's bottom edge, its height scaled from a 0–255
 * level.
 */
package barton.edu.app.audio

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View

class IndicatorView(context: Context) : View(context) {
  internal var rect: Rect
  private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

  init {
    paint.style = Paint.Style.FILL
    paint.color = Color.GREEN
    rect = Rect(left, bottom, right, bottom)
  }

  override fun onDraw(canvas: Canvas) {
    canvas.drawRect(rect, paint)
  }

  fun setHeight(h: Int) {
    // For example, h = 128 with a 200 px tall view gives 128 / 255 × 200 ≈ 100.4, truncated to
    // 100.
    val barHeight = (h / 255f * height).toInt()
    rect = Rect(0, height - barHeight, width, height)
    invalidate()
  }
}
