package app.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.annotation.NonNull
import androidx.annotation.Nullable
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.BR
import com.gardatix.airmediaui.ui.BaseActivity
import logging.Logger2
import org.koin.core.component.KoinComponent

abstract class BaseBindingFragment<Binding : ViewDataBinding, ViewModel : BaseViewModel> : Fragment(), KoinComponent {

    lateinit var bindingObject : Binding

    val binding : Binding get() = bindingObject

    @LayoutRes
    abstract fun getLayoutId() : Int

    abstract val viewModel : ViewModel

    // Function to check if two Bundles have equal content
    fun argumentsEqual(@Nullable bundle1 : Bundle?, @Nullable bundle2 : Bundle?) : Boolean {
        if (bundle1 == null && bundle2 == null)
            return true // Both are null, so they're equal
        if (bundle1 == null || bundle2 == null)
            return false // One is null and the other is not

        if (bundle1.size() != bundle2.size())
            return false // Different sizes, not equal

        for (key in bundle1.keySet()) {
            val value1 = bundle1.get(key)
            val value2 = bundle2.get(key)

            // If both are Bundles, perform a recursive comparison
            if (value1 is Bundle && value2 is Bundle) {
                if (!argumentsEqual(value1, value2))
                    return false
            } else {
                // Use a null-safe comparison for other types
                if (value1 == null) {
                    if (value2 != null || !bundle2.containsKey(key))
                        return false
                } else if (value1 != value2) {
                    return false
                }
            }
        }

        return true // All elements are equal
    }

    /**
     * Common method to initialize data binding and call overridable methods.
     * Namely the binding:
     *      - lifecycleOwner
     *      - viewModel
     *      - executePendingBindings
     */
    fun setUpView() {
        // Initialize your data binding
        bindingObject.lifecycleOwner = viewLifecycleOwner
        bindingObject.setVariable(BR.viewModel, viewModel)
        bindingObject.executePendingBindings()

        // Call overridable methods
        initObservers()
    }

    fun getTransitionAnimations() : IntArray =
        intArrayOf(
            BaseActivity.enterAnim,
            BaseActivity.exitAnim,
            BaseActivity.popEnterAnim,
            BaseActivity.popExitAnim
        )

    abstract fun initObservers()

    open fun clearViews() {}

    open fun findCachedViewById(id : Int) : View? = view?.findViewById(id)

    override fun onCreateView(inflater : LayoutInflater, container : ViewGroup?, savedInstanceState : Bundle?) : View? {
        bindingObject = DataBindingUtil.inflate(inflater, getLayoutId(), container, false)
        return bindingObject.root
    }

    override fun onViewCreated(view : View, savedInstanceState : Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpView()
    }

    open fun swapFragment(@NonNull fragment : Fragment, containerId : Int, addToBackStack : Boolean = true, animate : Boolean = true, addOrReplace : Boolean = true, fragmentManager : FragmentManager) {

        val tid = transactionIdGenerator.nextTransactionId()
        Logger2.e(BaseBindingFragment::class.java.simpleName, "swapFragment tid: $tid, Fragment: ${fragment::class.java}")
        fragmentManager.executePendingTransactions()
        Logger2.e(BaseBindingFragment::class.java.simpleName, "swapFragment tid: $tid, create transaction")
        val fragmentTransaction = fragmentManager.beginTransaction()
        val currentFragment = fragmentManager.findFragmentById(containerId)

        // Exit early, if current fragment has equal arguments and is of the same class
        if(currentFragment != null && currentFragment::class.java == fragment::class.java) {
            Logger2.e(BaseBindingFragment::class.java.simpleName, "swapFragment tid: $tid, currentFragment $${currentFragment::class.java}, fragment ${fragment::class.java}")
            if(argumentsEqual(currentFragment.arguments, fragment.arguments)) {
                Logger2.e(BaseBindingFragment::class.java.simpleName, "swapFragment tid: $tid, has same arguments")
                return
            }
        }

        if(animate) {
            Logger2.e(BaseBindingFragment::class.java.simpleName, "swapFragment tid: $tid, animate")
            val transitionAnimations = getTransitionAnimations()
            fragmentTransaction.setCustomAnimations(
                transitionAnimations[0],
                transitionAnimations[1],
                transitionAnimations[2],
                transitionAnimations[3]
            )
        }

        // Replace the existing fragment
        if(addOrReplace) {
            Logger2.e(BaseBindingFragment::class.java.simpleName, "swapFragment tid: $tid, addOrReplace")
            fragmentTransaction.add(containerId, fragment)
            if(currentFragment != null)
                fragmentTransaction.remove(currentFragment)
        } else {
            Logger2.e(BaseBindingFragment::class.java.simpleName, "swapFragment tid: $tid, not addOrReplace")
            fragmentTransaction.replace(containerId, fragment)
        }

        // Add the fragment to the back stack
        if(addToBackStack) {
            Logger2.e(BaseBindingFragment::class.java.simpleName, "swapFragment tid: $tid, addToBackStack")
            fragmentTransaction.addToBackStack(null)
        } else {
            Logger2.e(BaseBindingFragment::class.java.simpleName, "swapFragment tid: $tid, not addToBackStack")
        }

        // Commit the transaction
        fragmentTransaction.commit()
        Logger2.e(BaseBindingFragment::class.java.simpleName, "swapFragment tid: $tid, committed successfully")
    }

    companion object {
        private val transactionIdGenerator = TransactionIdGenerator()
    }

    class TransactionIdGenerator {
        // Counter to hold the current value
        private var counter = 0
        // Lock object for synchronizing access to the counter
        private val lock = Any()

        // Function to get the next value
        fun nextTransactionId() : Int {
            synchronized(lock) {
                // Increment the counter
                counter++
                // Check for overflow, and reset the counter if necessary
                if(counter == 0) {
                    counter++ // Increment the counter to avoid 0
                }
                return counter
            }
        }
    }
}
