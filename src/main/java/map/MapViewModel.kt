/*
 * View model for the map screen with all behavior inherited from BaseViewModel.
 */
package map

import app.presentation.BaseViewModel

class MapViewModel : BaseViewModel()
