/*
 * Test helpers that launch a fragment by its reified type through FragmentScenario with AppTheme
 * as the default theme. The Instantiator variants install a FragmentFactory that builds that
 * fragment class from the given lambda.
 */
package app.testing.fragment

import android.os.Bundle
import androidx.annotation.StyleRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.fragment.app.testing.FragmentScenario
import testing.R

inline fun <reified F : Fragment> launchFragment( fragmentArgs : Bundle? = null, @StyleRes themeResId : Int = R.style.AppTheme, factory : FragmentFactory? = null) : FragmentScenario<F> = FragmentScenario.launch(F::class.java, fragmentArgs, themeResId, factory)

/**
 * crossinline lets the lambda run inside the anonymous factory object.
 */
inline fun <reified F : Fragment> launchFragmentWithInstantiator(fragmentArgs : Bundle? = null, @StyleRes themeResId : Int = R.style.AppTheme, crossinline instantiate : () -> F) : FragmentScenario<F> = FragmentScenario.launch(F::class.java, fragmentArgs, themeResId, object : FragmentFactory() {
    override fun instantiate(classLoader : ClassLoader, className : String) = when(className) {
        // Matching is by the fully qualified class name. Any other fragment class falls back to
        // FragmentFactory's default construction.
        F::class.java.name -> instantiate()
        else -> super.instantiate(classLoader, className)
    }
})

/**
 * Same as launchFragment, except launchInContainer places the fragment in an activity container.
 */
inline fun <reified F : Fragment> launchInContainer(fragmentArgs : Bundle? = null, @StyleRes themeResId : Int = R.style.AppTheme, factory : FragmentFactory? = null) : FragmentScenario<F> = FragmentScenario.launchInContainer(F::class.java, fragmentArgs, themeResId, factory)

inline fun <reified F : Fragment> launchInContainerWithInstantiator(fragmentArgs : Bundle? = null, @StyleRes themeResId : Int = R.style.AppTheme, crossinline instantiate : () -> F) : FragmentScenario<F> = FragmentScenario.launchInContainer(F::class.java, fragmentArgs, themeResId, object : FragmentFactory() {
    override fun instantiate(classLoader : ClassLoader, className : String) = when(className) {
        F::class.java.name -> instantiate()
        else -> super.instantiate(classLoader, className)
    }
})
