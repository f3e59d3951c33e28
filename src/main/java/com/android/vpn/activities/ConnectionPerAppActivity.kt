/*
 * Shows the installed apps and lets the user choose, per app, whether its traffic uses the VPN or
 * bypasses it. Installed packages are read once on an IO coroutine into allApps. visibleApps is a
 * filtered and sorted copy of it, handed to the adapter as a fresh ArrayList after every change.
 * Search text narrows visibleApps by name, and the sort modal switches between name order and
 * setting-then-name order. Tapping a row opens a dialog: confirming writes the choice into both
 * lists and saves the bypass list through AppState, while dismissing it any other way resets the
 * app's flag from the saved list.
 */
package com.android.vpn.activities

import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.Toast
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.android.vpn.AppState
import com.android.vpn.MyApplication
import com.android.vpn.R
import com.android.vpn.activities.select.SimpleDividerItemDecoration
import com.android.vpn.adapters.ConnectionPerAppAdapter
import com.android.vpn.databinding.ActivityConnectionPerAppBinding
import com.android.vpn.databinding.ConnectionPerAppDialogBinding
import com.android.vpn.databinding.PerAppSortModalBinding
import com.android.vpn.models.wrappers.AppWrapper
import com.android.vpn.utils.AppUtil
import com.android.vpn.views.PerAppSortView
import com.android.vpn.views.SortView
import com.android.vpn.views.showCustomToast

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ConnectionPerAppActivity :
    BaseActivity<ActivityConnectionPerAppBinding>(),
    SortView.SortListener,
    SearchView.OnQueryTextListener,
    ConnectionPerAppAdapter.OnItemClickListener {

    /**
     * Created on the first tap of the sort button and reused afterwards; while it is null, sorting
     * falls back to type 1.
     */
    private var sortView: PerAppSortView? = null

    private var adapter: ConnectionPerAppAdapter? = null
    /**
     * Holds every loaded app; while it is empty, showAllApps starts loading instead of showing
     * anything.
     */
    private val allApps = mutableListOf<AppWrapper>()
    private val visibleApps = mutableListOf<AppWrapper>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityConnectionPerAppBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        bindViews(binding!!.root)

        actionBar?.layout2?.setBackgroundColor(
            ContextCompat.getColor(this, R.color.servers_top)
        )
        actionBar?.title?.setText(R.string.Connection_Per_App)

        binding?.sortByValue?.setText(R.string.ConnectionPerApp_Name)
        binding?.list?.layoutManager = LinearLayoutManager(this)
        binding?.list?.itemAnimator = DefaultItemAnimator()
        binding?.list?.addItemDecoration(SimpleDividerItemDecoration(this))
        adapter = ConnectionPerAppAdapter(binding!!.list, this)
        binding?.list?.adapter = adapter
        binding?.search?.searchView?.setQueryHint(getString(R.string.ConnectionPerApp_Search))
        binding?.search?.searchView?.setOnQueryTextListener(this)

        actionBar?.backButton?.setOnClickListener { close() }
        binding?.sortButton?.setOnClickListener { showSortView() }

        // On first creation allApps is empty, so this starts the background package load.
        refreshList()
    }

    override fun onItemSelected(itemData: AppWrapper?) {
        itemData?.let { showAppDialog(it) }
    }

    override fun onQueryTextChange(newText: String): Boolean {
        filterApps(newText)
        return true
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        filterApps(query)
        return true
    }

    private fun close() { finish() }

    private fun showSortView() {
        if (sortView == null) {
            sortView = inflateSortView()
            sortView?.let {
                it.setListener(this)
            }
        }
        sortView?.showView()
        sortView?.setFocus()
    }

    /**
     * Sets the flag and description on the entry whose package matches, or on every entry when
     * applyToAll is set. For each changed entry it adds the package to a copy of the saved bypass
     * list or removes it. Without applyToAll the loop stops at the first match.
     */
    fun applyToApps(appWrapper: AppWrapper, listToApply: MutableList<AppWrapper>, applyToAll: Boolean) {
        val cacheBlackList = AppState.getBlackList()
        for (app in listToApply)
            if (app.packageName == appWrapper.packageName || applyToAll) {
                app.isUseVpn = appWrapper.isUseVpn
                app.description =
                    getString(if (app.isUseVpn) R.string.ConnectionPerApp_UseVPN_Title
                              else R.string.ConnectionPerApp_BypassVPN_Title)
                if (appWrapper.isUseVpn) {
                    cacheBlackList.remove(app.packageName)
                } else {
                    app.packageName?.let { cacheBlackList.add(it) }
                }
                if (!applyToAll) break
            }
        // Saves even when no entry matched, so the stored list is rewritten on every call.
        AppState.saveBlackList(cacheBlackList)
    }

    /**
     * Matches are case-insensitive substrings of the name, so "map" keeps "Weather Map". Apps with
     * a null name never match. An empty query restores the full sorted list.
     */
    fun filterApps(query: String) {
        if (query.isEmpty()) {
            refreshList()
            return
        }
        visibleApps.clear()
        for (app in allApps) {
            val name = app.name
            if (name != null && name.lowercase(Locale.ROOT).contains(query.lowercase(Locale.ROOT))) {
                visibleApps.add(app)
            }
        }
        sortVisibleApps()
        // Passes a copy so the adapter never shares this mutable list.
        adapter?.setData(ArrayList(visibleApps))
    }

    fun refreshList() { showAllApps() }

    /**
     * The first call loads asynchronously and fills the list later through setApps. Later calls
     * rebuild visibleApps from the cached allApps.
     */
    fun showAllApps() {
        if (allApps.isEmpty()) {
            loadInstalledApps()
        } else {
            visibleApps.clear()
            visibleApps.addAll(allApps)
            sortVisibleApps()
            adapter?.setData(ArrayList(visibleApps))
        }
    }

    /**
     * Null names and descriptions compare as empty strings, so they sort first. The setting sort
     * compares the localized title strings, so whether "use" or "bypass" apps come first depends
     * on the current language.
     */
    fun sortVisibleApps() {
        visibleApps.sortWith { a1, a2 ->
            // Sort type 1 (the default) orders by name, any other by setting, then name
            if ((sortView?.selectedType ?: 1) == 1) {
                (a1.name ?: "").lowercase(Locale.ROOT)
                    .compareTo((a2.name ?: "").lowercase(Locale.ROOT))
            } else {
                var result = (a1.description ?: "").lowercase(Locale.ROOT)
                    .compareTo((a2.description ?: "").lowercase(Locale.ROOT))
                if (result == 0) {
                    result = (a1.name ?: "").lowercase(Locale.ROOT)
                        .compareTo((a2.name ?: "").lowercase(Locale.ROOT))
                }
                result
            }
        }
    }

    /**
     * Runs on the main thread with the load results and does nothing if the list view is gone.
     * Both lists are replaced, so a search typed during loading is not applied to the rows shown.
     */
    fun setApps(apps: ArrayList<AppWrapper>) {
        binding?.list?.let {
            binding?.loadingProgress?.visibility = View.GONE
            it.visibility = View.VISIBLE
            visibleApps.clear()
            allApps.clear()
            allApps.addAll(apps)
            visibleApps.addAll(apps)
            sortVisibleApps()
            adapter?.setData(ArrayList(visibleApps))
        }
    }

    /**
     * Type 1 labels the order by name and any other type by setting. refreshList then shows the
     * whole list again, re-sorted.
     */
    override fun applySort(type: Int) {
        binding?.sortByValue?.setText(
            if (type == 1) R.string.ConnectionPerApp_Name
            else R.string.ConnectionPerApp_Setting
        )
        refreshList()
    }

    fun loadInstalledApps() {
        // Package queries and resource lookups run on the IO dispatcher. Only the final setApps
        // call hops back to Main.
        lifecycleScope.launch(Dispatchers.IO) {
            val packages = packageManager.getInstalledPackages(
                PackageManager.GET_PERMISSIONS or PackageManager.GET_META_DATA
            )
            val items = ArrayList<AppWrapper>()
            for (packageInfo in packages) {
                val ai = packageInfo.applicationInfo ?: continue
                // Packages with no icon, disabled packages and this app itself are left out of the
                // list.
                if (ai.icon == 0 || !ai.enabled ||
                    packageInfo.packageName.equals(this@ConnectionPerAppActivity.packageName))
                    continue
                try {
                    val res = packageManager.getResourcesForApplication(packageInfo.packageName)
                    val label =
                        if (ai.labelRes != 0) {
                            // Switches the other app's resources to the language chosen in
                            // AppState, so the label matches the UI language.
                            AppUtil.changeLocale(AppState.getLanguage().locale, res)
                            res.getString(ai.labelRes)
                        } else ai.loadLabel(packageManager).toString()
                    items.add(
                        AppWrapper(
                            label,
                            packageInfo.packageName,
                            ai.loadIcon(packageManager),
                            !AppState.getBlackList().contains(packageInfo.packageName),
                            getString(
                                if (!AppState.getBlackList().contains(packageInfo.packageName))
                                    R.string.ConnectionPerApp_UseVPN_Title
                                else R.string.ConnectionPerApp_BypassVPN_Title
                            )
                        )
                    )
                } catch (e: Exception) {
                    // A package whose resources fail to load is skipped, and loading continues
                    // with the rest.
                    e.printStackTrace()
                }
            }
            withContext(Dispatchers.Main) { setApps(items) }
        }
    }

    /**
     * The toggle buttons change only the in-memory flag and the check icons. Nothing is saved
     * until OK.
     */
    fun showAppDialog(appWrapper: AppWrapper) {
        val dlgBinding = ConnectionPerAppDialogBinding.inflate(layoutInflater)
        val dialog = AlertDialog.Builder(this).setView(dlgBinding.root).show()
        dlgBinding.bypassButton.setImageResource(
            if (!appWrapper.isUseVpn) R.drawable.check_active else R.drawable.check_inactive
        )
        dlgBinding.useButton.setImageResource(
            if (appWrapper.isUseVpn) R.drawable.check_active else R.drawable.check_inactive
        )
        dlgBinding.header.setText(appWrapper.name)
        dlgBinding.bypassButton.setOnClickListener {
            appWrapper.isUseVpn = false
            dlgBinding.bypassButton.setImageResource(
                if (!appWrapper.isUseVpn) R.drawable.check_active else R.drawable.check_inactive
            )
            dlgBinding.useButton.setImageResource(
                if (appWrapper.isUseVpn) R.drawable.check_active else R.drawable.check_inactive
            )
        }
        dlgBinding.useButton.setOnClickListener {
            appWrapper.isUseVpn = true
            dlgBinding.bypassButton.setImageResource(
                if (!appWrapper.isUseVpn) R.drawable.check_active else R.drawable.check_inactive
            )
            dlgBinding.useButton.setImageResource(
                if (appWrapper.isUseVpn) R.drawable.check_active else R.drawable.check_inactive
            )
        }
        dlgBinding.cancelButton.setOnClickListener {
            // Restores the flag from the saved bypass list before closing.
            appWrapper.isUseVpn = !AppState.getBlackList().contains(appWrapper.packageName)
            dialog.dismiss()
        }
        dlgBinding.okButton.setOnClickListener {
            // Clears the reset listener so dismissing after confirming keeps the chosen flag.
            dialog.setOnDismissListener(null)
            // Updates allApps and visibleApps separately so that both hold the new setting whether
            // or not a search is active.
            applyToApps(appWrapper, allApps, dlgBinding.applyToAll.isChecked)
            applyToApps(appWrapper, visibleApps, dlgBinding.applyToAll.isChecked)
            sortVisibleApps()
            adapter?.setData(ArrayList(visibleApps))
            dialog.dismiss()
            // The new routing takes effect only after a reconnect, so the user is told when a VPN
            // session is up.
            if (MyApplication.isVpnConnected)
                this@ConnectionPerAppActivity.showCustomToast(R.string.Settings_ChangeRequiresReconnect, Toast.LENGTH_LONG)
        }
        // Dismissing without confirming restores the saved setting
        dialog.setOnDismissListener { appWrapper.isUseVpn = !AppState.getBlackList().contains(appWrapper.packageName) }
    }

    /**
     * Builds the sort modal and a full-screen dimming cover, both hidden until showView. The cover
     * is added first, so it sits beneath the modal.
     */
    internal fun inflateSortView(): PerAppSortView {
        val sv = PerAppSortModalBinding.inflate(layoutInflater, binding?.root, false).root
        View(this).apply {
            isClickable = true
            // Alpha 153 of 255 gives about 60% black.
            setBackgroundColor(Color.argb(153, 0, 0, 0))
            // -1 is MATCH_PARENT for both width and height. The view is clickable, so touches on
            // it do not reach the list below.
            binding?.root?.addView(this, RelativeLayout.LayoutParams(-1, -1))
            visibility = View.GONE
            sv.coverView = this
        }
        (sv.layoutParams as? RelativeLayout.LayoutParams)?.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        binding?.root?.addView(sv)
        // If the root has not been laid out yet, its height is 0 here.
        sv.setParentHeight(binding?.root?.height ?: 0)
        sv.visibility = View.GONE
        sv.selectedType = 1
        return sv
    }
}
