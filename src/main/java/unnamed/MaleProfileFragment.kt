/*
 * A profile with only ProfileFragment's fields and no call button.
 */
package unnamed

class MaleProfileFragment : ProfileFragment()
