/*
 * Creates a new ErrorCodeHelper on each invoke, handing it the Android Context resolved from the
 * Koin scope; Koin throws if no Context is bound.
 */
package di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import android.content.Context
import app.mapper.ErrorCodeHelper

object SingleDefinitionJ : Function2<Scope, ParametersHolder, ErrorCodeHelper> {
    override fun invoke(scope: Scope, params: ParametersHolder): ErrorCodeHelper {
        return ErrorCodeHelper(
            context = scope.get<Context>(Context::class, null, null)
        )
    }
}
