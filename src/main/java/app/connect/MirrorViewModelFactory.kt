package app.connect

import androidx.lifecycle.k0_2
import androidx.lifecycle.r0_2
import kotlin.jvm.internal.Lambda

class MirrorViewModelFactory(
    private val viewModelStoreOwner: r0_2,
    private val qualifier: bf.a_2?,
    private val parameters: (() -> Any)?,
) : Lambda<k0_2>(0), () -> k0_2 {
    override operator fun invoke(): k0_2 {
        val modelClass = MirrorViewModel::class.java
        return qe.c_2.c(viewModelStoreOwner, modelClass.kotlin, qualifier, parameters)
    }
}
