/*
 * Invoking this ignores its Unit argument and calls disableButtonsStatic with the held fragment.
 */
package renvodex.presenting

class DisableButtonsCallback(val fragment: PresentingFragment) : (Unit) -> Unit {

    override fun invoke(it: Unit) {
        PresentingFragment.disableButtonsStatic(fragment)
    }
}
