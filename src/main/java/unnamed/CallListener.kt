/*
 * Callbacks for the two in-call actions: ending the call and switching cameras.
 */
package unnamed

interface CallListener {
    fun hangUp()
    fun switchCamera()
}
