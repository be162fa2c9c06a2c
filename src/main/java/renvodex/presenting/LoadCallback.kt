/*
 * Routes a Unit signal to handleLoadStatic for the held fragment.
 */
package renvodex.presenting

class LoadCallback(val fragment: PresentingFragment) : (Unit) -> Unit {

    override fun invoke(it: Unit) {
        PresentingFragment.handleLoadStatic(fragment)
    }
}
