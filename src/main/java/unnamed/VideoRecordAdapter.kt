/*
 * Shows one CallRecordHolder per VideoRecord and gives each holder the long-press listener as it
 * binds.
 */
package unnamed

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.telbenex.main.common.dtos.VideoRecord

class VideoRecordAdapter : RecyclerView.Adapter<CallRecordHolder>() {
    val items = ArrayList<VideoRecord>()
    private var listener: RecordActionListener? = null

    fun setRecordActionListener(listener: RecordActionListener) {
        this.listener = listener
    }

    fun removeItem(index: Int) {
        // index must lie in 0 until items.size, or removeAt throws before anything is notified;
        // otherwise the single row is removed with its animation.
        items.removeAt(index)
        notifyItemRemoved(index)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CallRecordHolder {
        return CallRecordHolder(LayoutInflater.from(parent.context)
                .inflate(CallRecordHolder.getLayoutId(), parent, false))
    }

    override fun onBindViewHolder(holder: CallRecordHolder, position: Int) {
        holder.listener = listener
        holder.bindRecord(items[position])
    }

    override fun getItemCount(): Int = items.size
}
