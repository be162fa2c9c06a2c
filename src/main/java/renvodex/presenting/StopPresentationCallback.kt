/*
 * Routes a Unit signal to stopPresentationStatic for the held fragment.
 */
package renvodex.presenting

class StopPresentationCallback(val fragment: PresentingFragment) : (Unit) -> Unit {

    override fun invoke(it: Unit) {
        PresentingFragment.stopPresentationStatic(fragment)
    }
}
