/*
 * Adds nothing to BaseViewModel; gives this screen its own view-model type.
 */
package app.ui.username

import app.presentation.BaseViewModel

class EditFieldViewModel: BaseViewModel()
