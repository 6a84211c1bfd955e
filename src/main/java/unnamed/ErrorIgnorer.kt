package unnamed

import rx.functions.Action1

internal object ErrorIgnorer : Action1<Throwable> {
    // Load errors are ignored
    override fun call(e: Throwable) {
    }
}
