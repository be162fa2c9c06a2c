/*
 * Routes a Unit signal to handleStatusChangeStatic for the held fragment.
 */
package renvodex.presenting

class StatusChangeCallback(val fragment: PresentingFragment) : (Unit) -> Unit {

    override fun invoke(it: Unit) {
        PresentingFragment.handleStatusChangeStatic(fragment)
    }
}
