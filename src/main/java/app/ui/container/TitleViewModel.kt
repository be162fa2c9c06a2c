/*
 * View model holding the toolbar title. setTitle posts through postValue, so it can be called from
 * any thread, and observers receive the value on the main thread.
 */
package app.ui.container

import android.text.SpannableStringBuilder
import androidx.lifecycle.MutableLiveData
import app.presentation.BaseViewModel

open class TitleViewModel : BaseViewModel() {
    val titleLiveData = MutableLiveData<SpannableStringBuilder>()

    fun setTitle(title: SpannableStringBuilder) {
        titleLiveData.postValue(title)
    }
}
