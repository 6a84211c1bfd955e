/*
 * Gives every RecyclerView item the same inset on all four sides.
 */
package unnamed

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * A small gap around every item.
 */
class ItemSpaceDecoration(context: Context) : RecyclerView.ItemDecoration() {
    /**
     * 2 dp in pixels, truncated: density 1 gives 2 px, and density 2.625 gives 5.25, so 5 px.
     */
    private val space = (context.resources.displayMetrics.density * 2).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
        outRect.set(space, space, space, space)
    }
}
