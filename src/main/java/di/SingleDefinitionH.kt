/*
 * Creates a new GardatixProgressHUD on every invoke; it takes no dependencies, so nothing is
 * looked up in the scope.
 */
package di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import com.gardatix.airmediaui.utils.GardatixProgressHUD

object SingleDefinitionH : Function2<Scope, ParametersHolder, GardatixProgressHUD> {
    override fun invoke(scope: Scope, params: ParametersHolder): GardatixProgressHUD {
        return GardatixProgressHUD()
    }
}
