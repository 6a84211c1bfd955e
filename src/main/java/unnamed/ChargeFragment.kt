/*
 * Inflates the charge layout and passes its views to a ChargeFragmentListener: the header once the
 * view is created, and the whole view when close is tapped.
 */
package unnamed

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.mijian.main.R

/**
 * The in-call billing screen: its content lies outside this code, only the header with its close
 * control is here.
 */
class ChargeFragment : Fragment() {
    private var listener: ChargeFragmentListener? = null

    fun setListener(listener: ChargeFragmentListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_charge, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The lambda reads listener at tap time, so a listener set after the view exists still
        // gets onClose.
        view.findViewById<View>(R.id.close).setOnClickListener { listener?.onClose(view) }
        // onOpen fires once, at view creation, so a listener set later never receives the header.
        listener?.onOpen(view.findViewById(R.id.charge_header))
    }
}
