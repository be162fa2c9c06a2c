package di

import com.gardatix.airmediaui.utils.GardatixProgressHUD

object SingleDefinitionH : Function2<df.a_2, af.a_2, GardatixProgressHUD> {
    override fun invoke(scope: df.a_2, params: af.a_2): GardatixProgressHUD {
        return GardatixProgressHUD()
    }
}
