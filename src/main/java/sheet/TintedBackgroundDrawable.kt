/*
 * Draws an opaque solid background color, with an optional bitmap placed on top by a matrix. The
 * bitmap is fitted into a box shrunk by a factor read from an integer resource and centered in the
 * bounds. The matrix is recomputed on every setBounds. Alpha and color filters are ignored.
 */
package sheet

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.res.ResourcesCompat
import app.glide.ResourceIdsA
import kotlin.math.min

class TintedBackgroundDrawable(
    res: Resources,
    @ColorRes backgroundColor: Int
) : Drawable() {

    @ColorInt
    private val backgroundColor: Int = ResourcesCompat.getColor(res, backgroundColor, null)
    private val margin: Float
    private val matrix = Matrix()
    private val paint = Paint()
    private val scale: Float
    private var bitmap: Bitmap? = null
    private var height: Int = 0
    private var width: Int = 0

    init {
        // With a resource value of 2, scale is 0.5 and margin is 0.25, so the bitmap fits a box
        // half the size of the bounds.
        scale = 1f / res.getInteger(ResourceIdsA.primaryResId)
        margin = (1 - scale) / 2
    }

    override fun draw(canvas: Canvas) {
        canvas.drawColor(backgroundColor)
        bitmap?.let {
            canvas.drawBitmap(it, matrix, paint)
        }
    }

    override fun getOpacity() = PixelFormat.OPAQUE

    override fun setAlpha(alpha: Int) {
    }

    override fun setBounds(
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        super.setBounds(left, top, right, bottom)
        width = right - left
        height = bottom - top
        bitmap?.let {
            // The margins are passed negated, so the subtraction in centerBitmap moves the
            // shrunken box right and down by width*margin and height*margin, centering it in the
            // full bounds.
            scaleToFit(matrix, it, (width * scale).toInt(), (height * scale).toInt(), -width * margin, -height * margin)
            invalidateSelf()
        }
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

    companion object {
        private val log = org.slf4j.LoggerFactory.getLogger(TintedBackgroundDrawable::class.java)

        private fun centerBitmap(
            matrix: Matrix,
            bmp: Bitmap,
            scale: Float,
            width: Int,
            height: Int,
            marginLeft: Float,
            marginTop: Float
        ) {
            // The translation follows the scale, so it uses the scaled bitmap size. For example, a
            // 100-pixel bitmap at 5.01 in a 500 box with marginLeft −250 moves to x 249.5.
            matrix.postTranslate((width - bmp.width * scale) / 2f - marginLeft, (height - bmp.height * scale) / 2f - marginTop)
        }

        fun scaleToFit(
            matrix: Matrix,
            bitmap: Bitmap,
            width: Int,
            height: Int,
            marginLeft: Float,
            marginTop: Float
        ) {
            val scale = min(1f * width / bitmap.width, 1f * height / bitmap.height)
            // Raises the fit scale by 0.01 so the bitmap slightly overfills the box; a fit scale
            // of 5 becomes 5.01.
            val moreThanScale = (scale * 100 + 1) / 100
            matrix.setScale(moreThanScale, moreThanScale)
            centerBitmap(matrix, bitmap, moreThanScale, width, height, marginLeft, marginTop)
        }
    }
}
