package di

import android.content.Context
import app.mapper.ErrorCodeHelper

object SingleDefinitionJ : Function2<df.a_2, af.a_2, ErrorCodeHelper> {
    override fun invoke(scope: df.a_2, params: af.a_2): ErrorCodeHelper {
        return ErrorCodeHelper(
            context = scope.y<Context>(Context::class, null, null)
        )
    }
}
