/*
 * Returns a fresh MapViewModel on each invoke; no dependencies are resolved from the scope.
 */
package di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import map.MapViewModel

object SingleDefinitionR : Function2<Scope, ParametersHolder, MapViewModel> {
    override fun invoke(scope: Scope, params: ParametersHolder): MapViewModel {
        return MapViewModel()
    }
}
