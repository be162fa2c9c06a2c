/*
 * Static JVM entry point that passes its owner straight to b_2.g.
 */
package app.lifecycle

import androidx.lifecycle.s_2
import df.a_2
import le.b_2

object ViewModelScopes {
    @JvmStatic
    fun viewModelScope(owner: s_2): a_2 = b_2.g(owner)
}
