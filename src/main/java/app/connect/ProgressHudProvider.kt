/*
 * Supplies the progress HUD on demand: invoke asks the Koin container reachable from the given
 * ComponentCallbacks for that type, with the optional qualifier and parameter factory, so a lazy
 * delegate resolves it on first read.
 */
package app.connect

import android.content.ComponentCallbacks
import com.gardatix.airmediaui.utils.GardatixProgressHUD
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import kotlin.jvm.internal.Lambda

/**
 * Resolves the [GardatixProgressHUD] instance from the root Koin scope.
 */
class ProgressHudProvider(
    val callbacks: ComponentCallbacks,
    val qualifier: Qualifier?,
    val parameters: (() -> ParametersHolder)?
) : Lambda<GardatixProgressHUD>(0), () -> GardatixProgressHUD {

    override fun invoke(): GardatixProgressHUD {
        return callbacks.getKoin().get(GardatixProgressHUD::class, qualifier, parameters)
    }
}
