/*
 * Builds tint filters from colour strings and turns any parse failure into null.
 */
package unnamed

import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter

object ColorFilterUtil {
    /**
     * Tints with the colour ("#rrggbb" or a colour name). An empty or unknown colour gives null,
     * which leaves the drawable untinted.
     */
    fun create(color: String): ColorFilter? {
        return try {
            // SRC_IN paints the colour wherever the drawable is opaque, so an icon keeps its shape
            // and alpha in the new colour.
            PorterDuffColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN)
        } catch (e: RuntimeException) {
            null
        }
    }
}
