/*
 * Central factory for views, fragments and the tab-bar activity class. Every function and property
 * getter builds a new instance on each call, so two reads never return the same object.
 */
package com.android.vpn.constants

import android.content.Context
import androidx.fragment.app.Fragment
import com.android.vpn.activities.InstallerTabBarActivity
import com.android.vpn.activities.TabBarActivity
import com.android.vpn.fragments.SecondTutorialFragment
import com.android.vpn.fragments.ServersMasterFragment
import com.android.vpn.fragments.SettingsFragment
import com.android.vpn.fragments.TutorialFragment
import com.android.vpn.fragments.VPNFragment
import com.android.vpn.utils.BuildUtil
import com.android.vpn.views.AddCustomServerView
import com.android.vpn.views.AddMultihopPopup
import com.android.vpn.views.AutoConnectOptionsView
import com.android.vpn.views.ConnectionView
import com.android.vpn.views.MultihopConnectionView

object UIElements {
    /**
     * Each view factory passes only the given context to the constructor.
     */
    fun getAddCustomServerView(context: Context): AddCustomServerView {
        return AddCustomServerView(context)
    }

    fun getAddMultihopPopup(context: Context): AddMultihopPopup {
        return AddMultihopPopup(context)
    }

    fun getAutoConnectOptionsView(context: Context): AutoConnectOptionsView {
        return AutoConnectOptionsView(context)
    }

    fun getConnectionView(context: Context): ConnectionView {
        return ConnectionView(context)
    }

    fun getMultihopConnectionView(context: Context): MultihopConnectionView {
        return MultihopConnectionView(context)
    }

    /**
     * A getter, not a stored value: the class is chosen from BuildUtil.hasManualUpdateCheck on
     * each read, InstallerTabBarActivity when it is true and TabBarActivity otherwise.
     */
    val TAB_BAR_ACTIVITY_CLASS: Class<*>
        get() = if (BuildUtil.hasManualUpdateCheck) InstallerTabBarActivity::class.java else TabBarActivity::class.java

    /**
     * Both login properties return tutorial fragment instances.
     */
    val loginFragment: Fragment
        get() = TutorialFragment()

    val secondLoginFragment: Fragment
        get() = SecondTutorialFragment()

    val iPCheckFragment: Fragment
        get() = Fragment()

    val serversFragment: Fragment
        get() = ServersMasterFragment()

    val vPNFragment: Fragment
        get() = VPNFragment()

    val settingsFragment: Fragment
        get() = SettingsFragment()
}
