package di

import map.MapViewModel

object SingleDefinitionR : Function2<df.a_2, af.a_2, MapViewModel> {
    override fun invoke(scope: df.a_2, params: af.a_2): MapViewModel {
        return MapViewModel()
    }
}
