/*
 * Routes a Unit signal to handleDisconnectedStatic for the held fragment.
 */
package renvodex.presenting

class HandleDisconnectedCallback(val fragment: PresentingFragment) : (Unit) -> Unit {

    override fun invoke(it: Unit) {
        PresentingFragment.handleDisconnectedStatic(fragment)
    }
}
