/*
 * Routes a Unit signal to handleNotificationStatic for the held fragment.
 */
package renvodex.presenting

class NotificationCallback(val fragment: PresentingFragment) : (Unit) -> Unit {

    override fun invoke(it: Unit) {
        PresentingFragment.handleNotificationStatic(fragment)
    }
}
