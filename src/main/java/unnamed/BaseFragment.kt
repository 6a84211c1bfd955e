/*
 * Template for fragments. onCreateView inflates the layout and empties the view cache, and
 * onViewCreated then calls initView. findViewCached looks a view up in the current view once, then
 * serves it from a SparseArray keyed by id.
 */
package unnamed

import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Inflates getLayoutId() and calls initView() once the view exists. findViewCached keeps the views
 * it has looked up.
 */
abstract class BaseFragment : Fragment() {
    private val viewCache = SparseArray<View>()

    abstract fun getLayoutId(): Int

    abstract fun initView()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Cleared on each new view, so no view from an earlier view tree is served.
        viewCache.clear()
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    fun findViewCached(id: Int): View? {
        var found = viewCache.get(id)
        if (found == null) {
            // Before the view exists, view is null and nothing is cached, so a later call can
            // still find it.
            found = view?.findViewById(id)
            if (found != null) {
                viewCache.put(id, found)
            }
        }
        return found
    }
}
