/*
 * Routes a Unit signal to handleNotSupportedStatic for the held fragment.
 */
package renvodex.presenting

class NotSupportedCallback(val fragment: PresentingFragment) : (Unit) -> Unit {

    override fun invoke(it: Unit) {
        PresentingFragment.handleNotSupportedStatic(fragment)
    }
}
