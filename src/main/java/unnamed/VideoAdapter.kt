/*
 * Binds each Video in items to a VideoViewHolder, one row per entry. items is public and changes
 * to it are not announced here, so whoever edits it must notify the adapter.
 */
package unnamed

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.telbenex.main.common.dtos.Video

class VideoAdapter : RecyclerView.Adapter<VideoViewHolder>() {
    val items = ArrayList<Video>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        return VideoViewHolder(LayoutInflater.from(parent.context)
                .inflate(VideoViewHolder.getLayoutRes, parent, false))
    }

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size
}
