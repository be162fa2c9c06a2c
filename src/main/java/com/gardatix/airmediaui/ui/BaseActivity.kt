/*
 * Base for activities that show one fragment at a time in a single container. Navigation goes
 * through swapFragment, which skips a switch to the same fragment class with equal arguments, then
 * adds or replaces, optionally animated and pushed on the back stack. onBackPressed first gives
 * the visible fragment a chance to consume the press through BackHandler. A shared IdGenerator
 * tags each swap's log lines so one transaction can be followed.
 */
package com.gardatix.airmediaui.ui

import android.content.Intent
import android.os.Bundle
import androidx.annotation.AnimRes
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.gardatix.airmediaui.R
import logging.Logger2 as Logger

/**
 * Base activity class that provides common fragment management functionality
 * for activities that host a single fragment container.
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * Companion values are shared by every BaseActivity subclass, so swap ids stay unique across
     * activities in the process.
     */
    companion object {
        @AnimRes
        val enterAnim: Int = R.anim.fragment_enter

        @AnimRes
        val exitAnim: Int = R.anim.fragment_exit

        @AnimRes
        val popEnterAnim: Int = R.anim.fragment_pop_enter

        @AnimRes
        val popExitAnim: Int = R.anim.fragment_pop_exit

        private val tidGenerator = IdGenerator()
    }

    /**
     * Override to provide the fragment container view ID for your layout
     */
    @IdRes
    abstract fun getFragmentContainerId(): Int

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(getFragmentContainerId())
        // When the fragment returns true, the press is consumed and the activity's default back
        // handling is skipped.
        if (fragment is BackHandler && fragment.handleBackPress()) {
            return
        }
        super.onBackPressed()
    }

    interface BackHandler {
        fun handleBackPress(): Boolean
    }

    /**
     * Two null bundles are equal; a null and a non-null bundle are not. Nested bundles are
     * compared recursively, and other values are compared with equals, so arrays match only when
     * they are the same instance. Sizes are checked first, so together with every key of bundle1
     * matching, bundle2 can hold no extra keys.
     */
    fun bundlesEqual(bundle1: Bundle?, bundle2: Bundle?): Boolean {
        if (bundle1 == null && bundle2 == null) return true
        if (bundle1 == null || bundle2 == null) return false
        if (bundle1.size() != bundle2.size()) return false

        for (key in bundle1.keySet()) {
            val value1 = bundle1[key]
            val value2 = bundle2[key]

            when {
                value1 is Bundle && value2 is Bundle -> {
                    if (!bundlesEqual(value1, value2)) return false
                }
                value1 == null -> {
                    // A key holding null must also exist in bundle2: {a=null} against {b=null}
                    // have the same size but fail here on key a.
                    if (value2 != null || !bundle2.containsKey(key)) return false
                }
                value1 != value2 -> return false
            }
        }
        return true
    }

    /**
     * Order matches setCustomAnimations: enter, exit, pop enter, pop exit.
     */
    fun getTransitionAnimations(): IntArray {
        return intArrayOf(enterAnim, exitAnim, popEnterAnim, popExitAnim)
    }

    open fun popToFirstFragment() {
        try {
            // Pops every back-stack entry at once. Any exception is logged and not rethrown.
            supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        } catch (e: Exception) {
            Logger.i(BaseActivity::class.java.simpleName, "Unable to navigate back to first fragment")
        }
    }

    fun isLauncherIntent(): Boolean {
        val intent: Intent = intent
        val action = intent.action
        // Null categories are treated as empty, so the result is true only for ACTION_MAIN
        // together with CATEGORY_LAUNCHER.
        val categories = intent.categories ?: emptySet()

        return (Intent.ACTION_MAIN == action) &&
                categories.contains(Intent.CATEGORY_LAUNCHER)
    }

    open fun swapFragment(
        fragment: Fragment,
        addToBackStack: Boolean = true,
        animate: Boolean = true,
        addOrReplace: Boolean = true
    ) {
        val tid = tidGenerator.nextId()
        Logger.e(BaseActivity::class.java.simpleName, "swapFragment tid: $tid, Fragment: ${fragment.javaClass}")

        val fragmentManager = supportFragmentManager
        // Flushes queued transactions first, so the container lookup below sees the fragment that
        // is actually showing.
        fragmentManager.executePendingTransactions()
        Logger.e(BaseActivity::class.java.simpleName, "swapFragment tid: $tid, create transaction")

        val fragmentTransaction = fragmentManager.beginTransaction()
        val currentFragment = fragmentManager.findFragmentById(getFragmentContainerId())

        if (currentFragment != null && currentFragment.javaClass == fragment.javaClass) {
            Logger.e(BaseActivity::class.java.simpleName, "swapFragment tid: $tid, currentFragment $${currentFragment.javaClass}, fragment ${fragment.javaClass}")
            // Same fragment class with equal arguments: return without committing, so the begun
            // transaction is dropped.
            if (bundlesEqual(currentFragment.arguments, fragment.arguments)) {
                Logger.e(BaseActivity::class.java.simpleName, "swapFragment tid: $tid, has same arguments")
                return
            }
        }

        if (animate) {
            Logger.e(BaseActivity::class.java.simpleName, "swapFragment tid: $tid, animate")
            val anims = getTransitionAnimations()
            fragmentTransaction.setCustomAnimations(anims[0], anims[1], anims[2], anims[3])
        }

        if (addOrReplace) {
            Logger.e(BaseActivity::class.java.simpleName, "swapFragment tid: $tid, addOrReplace")
            // Adding and hiding keeps the current fragment and its view alive under the new one,
            // whereas replace removes it.
            fragmentTransaction.add(getFragmentContainerId(), fragment)
            currentFragment?.let { fragmentTransaction.hide(it) }
        } else {
            Logger.e(BaseActivity::class.java.simpleName, "swapFragment tid: $tid, not addOrReplace")
            fragmentTransaction.replace(getFragmentContainerId(), fragment)
        }

        if (addToBackStack) {
            Logger.e(BaseActivity::class.java.simpleName, "swapFragment tid: $tid, addToBackStack")
            // A null back-stack name lets a back press undo this whole transaction.
            fragmentTransaction.addToBackStack(null)
        } else {
            Logger.e(BaseActivity::class.java.simpleName, "swapFragment tid: $tid, not addToBackStack")
        }

        // commit is asynchronous, and the change is applied on a later main-thread pass.
        fragmentTransaction.commit()

        Logger.e(BaseActivity::class.java.simpleName, "swapFragment tid: $tid, committed successfully")

    }

    /** swapFragment under the name the screens use; noAnim turns the transition off. */
    fun showFragment(fragment: Fragment, addToBackStack: Boolean = true, noAnim: Boolean = false) =
        swapFragment(fragment, addToBackStack, !noAnim)

    fun getCurrentFragment(): Fragment? {
        return supportFragmentManager.findFragmentById(getFragmentContainerId())
    }

    /**
     * Hands out increasing ids under a lock, so concurrent callers never get the same value.
     */
    class IdGenerator {
        private val lock = Any()  // Dedicated lock object
        private var counter: Int = 0

        fun nextId(): Int {
            synchronized(lock) {
                // 0 is never returned: after Int.MAX_VALUE the count wraps to Int.MIN_VALUE, and
                // the step that would reach 0 is bumped to 1.
                counter++
                if (counter == 0) counter++  // Handle overflow
                return counter
            }
        }
    }
}
