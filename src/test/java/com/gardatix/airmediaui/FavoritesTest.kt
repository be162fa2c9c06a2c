package com.gardatix.airmediaui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import org.robolectric.RuntimeEnvironment
import app.connect.DeviceFragment
import app.device.db.DeviceDao
import app.prefs.AppLogger
import com.gardatix.airmedialib.db.DeviceDataBase
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import receiver.DeviceInfo2

@RunWith(RobolectricTestRunner::class)
@Config(application = com.gardatix.renvodex.RenvoDexApplication::class)
@LooperMode(LooperMode.Mode.PAUSED)
class FavoritesTest {
    @After
    fun end() = endApp()

    @Test
    fun aReceiverStarredInTheRecentListIsAFavouriteInRoomAfterARestart() {
        val recent = DeviceInfo2("Room 7", "127.0.0.1", false, "false", "dev-7", "0")
        GlobalContext.get().get<AppLogger>().putString("RecentListPref", Gson().toJson(listOf(recent)))
        val home = startedHome()
        val recentTab = home.supportFragmentManager.fragments.filterIsInstance<DeviceFragment>()
            .first { it.fragmentType == DeviceFragment.TYPE_RECENT }
        val list = recentTab.requireView().findViewById<RecyclerView>(R.id.recycler_view)!!
        await { list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.actionButton) != null }

        // the card's star is its image
        fun star(v: View): View? = if (v is androidx.appcompat.widget.AppCompatImageView) v
            else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { star(g.getChildAt(it)) } }
        star(list.findViewHolderForAdapterPosition(0)!!.itemView)!!.performClick()
        val dao = GlobalContext.get().get<DeviceDao>()
        await { offMain { dao.getAllDevices() }.any { it.hostName == "Room 7" } }

        GlobalContext.get().get<DeviceDataBase>().close()
        val reopened = Room.databaseBuilder(RuntimeEnvironment.getApplication(), DeviceDataBase::class.java, "devices.db")
            .addMigrations(DeviceDataBase.MIGRATION_1_2).build()
        val stored = offMain { reopened.deviceDao().getAllDevices() }.single()
        assertEquals("dev-7", stored.deviceId)
        assertTrue(stored.isFavorite)
        reopened.close()
    }
}
