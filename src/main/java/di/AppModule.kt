/*
 * Declares a Koin module that tells the dependency container how to build each screen's view model
 * and three shared helpers. Every viewModel entry is created through the AndroidX ViewModel
 * machinery, so an owner such as an activity or fragment keeps its instance across configuration
 * changes. Every single entry is built once, on first request, and that same object is then handed
 * to every consumer.
 */
package di

import ui.about.AboutViewModel
import app.approval.OptionsViewModel
import app.approval.RadioOptionsViewModel
import com.gardatix.airmediaui.utils.GardatixProgressHUD
import app.connect.DeviceViewModel
import app.connect.MirrorViewModel
import connection.ConnectionState
import connectivity.ConnectivityViewModel
import map.MapViewModel
import app.mapper.ErrorCodeHelper
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import renvodex.presenting.PresentingViewModel
import app.searchreceiver.SearchReceiverViewModel
import ui.fragment.SettingsViewModel
import terms.TermsViewModel
import theme.ThemeViewModel
import app.ui.container.TitleViewModel
import app.ui.username.EditFieldViewModel
import app.session.ui.SessionViewModel
import startup.StartupViewModel
import help.HelpViewModel
import webpage.WebPageViewModel

val appModule = module {
    /** inject view models **/
    viewModel { TitleViewModel() }
    viewModel { MirrorViewModel(get(), get()) }
    viewModel { SearchReceiverViewModel(get(), get(), get(), get(), get()) }
    viewModel { PresentingViewModel(get(), get(), get(), get(), get()) }
    viewModel { AboutViewModel(get()) }
    viewModel { ThemeViewModel() }
    viewModel { SettingsViewModel() }
    viewModel { MapViewModel() }
    viewModel { WebPageViewModel() }
    viewModel { ConnectivityViewModel() }
    viewModel { TermsViewModel() }
    // DeviceShareViewModel is DeviceViewModel
    viewModel { DeviceViewModel(get(), get(), get(), get(), get()) }
    viewModel { EditFieldViewModel() }
    viewModel { RadioOptionsViewModel(get()) }
    viewModel { OptionsViewModel(get()) }
    viewModel { SessionViewModel(get(), get()) }
    viewModel { StartupViewModel() }
    viewModel { HelpViewModel() }
    viewModel { app.switchpanel.SwitchPanelViewModel() }

    /** inject shared **/
    single { GardatixProgressHUD() }
    // There is only one instance, so every view model or screen that injects it reads and changes
    // the same connection state.
    single { ConnectionState(get(), get()) }
    single { ErrorCodeHelper(get()) }
}
