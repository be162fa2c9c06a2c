/*
 * Routes a Unit signal to startingPresentationStatic for the held fragment.
 */
package renvodex.presenting

class StartingPresentationCallback(val fragment: PresentingFragment) : (Unit) -> Unit {

    override fun invoke(it: Unit) {
        PresentingFragment.startingPresentationStatic(fragment)
    }
}
