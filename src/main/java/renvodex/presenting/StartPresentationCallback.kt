/*
 * Routes a Unit signal to startPresentationStatic for the held fragment.
 */
package renvodex.presenting

class StartPresentationCallback(val fragment: PresentingFragment) : (Unit) -> Unit {

    override fun invoke(it: Unit) {
        PresentingFragment.startPresentationStatic(fragment)
    }
}
