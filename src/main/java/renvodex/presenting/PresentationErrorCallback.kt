/*
 * Forwards each String and Int pair unchanged to onPresentationErrorStatic with the held fragment.
 */
package renvodex.presenting

class PresentationErrorCallback(val fragment: PresentingFragment) : (Pair<String, Int>) -> Unit {

    override fun invoke(it: Pair<String, Int>) {
        PresentingFragment.onPresentationErrorStatic(fragment, it)
    }
}
