package unnamed

import unnamed.Action1

internal object ErrorIgnorer : Action1<Throwable> {
    // Load errors are ignored
    override fun call(e: Throwable) {
    }
}
