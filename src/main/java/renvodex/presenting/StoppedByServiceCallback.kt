/*
 * Passes the Boolean stopped flag to onPresentationStoppedByServiceStatic with the held fragment.
 */
package renvodex.presenting

class StoppedByServiceCallback(val fragment: PresentingFragment) : (Boolean) -> Unit {

    override fun invoke(stopped: Boolean) {
        PresentingFragment.onPresentationStoppedByServiceStatic(fragment, stopped)
    }
}
