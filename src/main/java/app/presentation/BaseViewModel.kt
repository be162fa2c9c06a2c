/*
 * Empty abstract ViewModel that binding fragments require as their view-model type.
 */
package app.presentation

import androidx.lifecycle.ViewModel

abstract class BaseViewModel : ViewModel()
