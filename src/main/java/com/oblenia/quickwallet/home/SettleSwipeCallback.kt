/*
 * Handles left and right swipes on RecyclerView rows, with drag turned off. A finished swipe
 * reports the row's adapter position to an optional listener, which the constructor or setListener
 * can supply; while the listener is null, swipes are not reported. During a swipe, onChildDraw
 * paints an accent strip, a settle icon and "SETTLE UP!" text on the uncovered side. It then calls
 * the super draw, which shifts the row itself. One Paint is reused, with its colour, typeface and
 * text size set again on each draw.
 */
package com.oblenia.quickwallet.home

import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import com.oblenia.quickwallet.R

/**
 * Passes 0 as the drag directions and LEFT or RIGHT as the swipe directions.
 */
class SettleSwipeCallback(private var listener: SwipeListener?) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {

    private val paint = Paint()

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        return false
    }

    override fun isLongPressDragEnabled(): Boolean = false

    override fun isItemViewSwipeEnabled(): Boolean = true

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // Passes adapterPosition unchanged, so RecyclerView.NO_POSITION reaches the listener if
        // the holder is no longer bound.
        listener?.onSwipe(viewHolder.adapterPosition)
    }

    override fun onChildDraw(canvas: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        with(canvas) {
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                viewHolder.itemView.apply {
                    // The icon margin is a third of the row height. For a 120 px row, width is 40,
                    // and the icon box runs from top+40 to bottom-40, a 40 px square.
                    val height = bottom - top.toFloat()
                    val width = height / 3

                    // A positive dX is a rightward swipe, which uncovers the left side. A dX of 0
                    // takes the else branch.
                    if (dX > 0) {
                        paint.color = ContextCompat.getColor(context, R.color.colorAccent)
                        val background = RectF(left.toFloat(), top.toFloat(), dX, bottom.toFloat())
                        this@with.drawRect(background, paint)

                        val icon = BitmapFactory.decodeResource(context.resources, R.drawable.ic_settle)
                        paint.color = ContextCompat.getColor(context, R.color.white_text)
                        // For width 40, the icon spans from left+20 to left+60.
                        val iconDestination = RectF((left + width / 2).toFloat(), (top + width).toFloat(), (left + width + width / 2).toFloat(), (bottom - width).toFloat())
                        this@with.drawBitmap(icon, null, iconDestination, paint)

                        val typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
                        paint.typeface = typeface
                        // Text size is 16 scaled by screen density, so density 2 gives 32 px.
                        paint.textSize = 16 * context.resources.displayMetrics.density
                        val textBounds = Rect()
                        val settleText = "SETTLE UP!"
                        paint.getTextBounds(settleText, 0, settleText.length, textBounds)
                        // Starts the text width/2 right of the icon. The baseline sits half the
                        // text height below the row's middle, centring the text: top 0, height 120
                        // and text height 20 give y 70.
                        this@with.drawText(settleText, width / 2 + iconDestination.right, (top + height / 2 + Math.abs(textBounds.height()) / 2), paint)
                    } else {
                        paint.color = ContextCompat.getColor(context, R.color.colorAccent)
                        val background = RectF((right + dX), top.toFloat(), right.toFloat(), bottom.toFloat())
                        this@with.drawRect(background, paint)

                        paint.color = ContextCompat.getColor(context, R.color.white_text)
                        val icon = BitmapFactory.decodeResource(context.resources, R.drawable.ic_settle)
                        // This mirrors the right-swipe icon against the right edge; for width 40,
                        // it spans from right-60 to right-20.
                        val iconDestination = RectF((right - width - width / 2).toFloat(), (top + width).toFloat(), (right - width / 2).toFloat(), (bottom - width).toFloat())
                        this@with.drawBitmap(icon, null, iconDestination, paint)

                        val typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
                        paint.typeface = typeface
                        paint.textSize = 16 * context.resources.displayMetrics.density
                        val textBounds = Rect()
                        val settleText = "SETTLE UP!"
                        paint.getTextBounds(settleText, 0, settleText.length, textBounds)
                        // The text ends width/2 left of the icon, so its start x is the icon's
                        // left minus width/2 minus the measured text width.
                        this@with.drawText(settleText, iconDestination.left - width / 2 - Math.abs(textBounds.width()), (top + height / 2 + Math.abs(textBounds.height()) / 2), paint)
                    }
                }
            }
            // Runs for every action state, after any background is drawn, so the shifted row is
            // painted over the strip.
            super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        }
    }

    /**
     * Replaces any earlier listener; later swipes report to the new one.
     */
    fun setListener(adapter: SwipeListener) {
        this.listener = adapter
    }

    /**
     * Receives the adapter position of the row swiped away.
     */
    interface SwipeListener {
        fun onSwipe(position: Int)
    }
}
