/*
 * Gives fragments one reusable progress dialog and an error alert, and checks before showing
 * either that the fragment has an activity that is not finishing. The progress dialog is built on
 * the first showProgress call and reused after that. Off Android TV, its width is capped at 70% of
 * the visible frame. It is shown from a main-dispatcher coroutine and can close itself after
 * BaseActivity.HIDE_PROGRESS_LIMIT. It is hidden on pause and whenever the shared
 * BaseViewModel.hideProgress value is observed. onViewCreated also applies the saved language
 * locale to the resources.
 */
package com.android.vpn.fragments

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import com.android.vpn.AppState
import com.android.vpn.MyApplication
import com.android.vpn.R
import com.android.vpn.activities.BaseActivity
import com.android.vpn.databinding.ActionBarBinding
import com.android.vpn.utils.AppUtil
import com.android.vpn.utils.BuildUtil
import com.android.vpn.viewmodels.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Base class for the fragments of the app, holding the common progress and error dialog logic.
 */
abstract class BaseFragment<T : ViewBinding> : Fragment() {
    internal var actionBar: ActionBarBinding? = null
    /**
     * Built once and not cleared in onDestroyView, so later calls reuse the same dialog.
     */
    internal var progressBar: Dialog? = null
    /**
     * Set to null in onDestroyView, so subclasses must not read it after the view is destroyed.
     */
    internal var binding: T? = null

    private fun dismissDialog(di: DialogInterface, i: Int) {
        di.dismiss()
    }

    open fun showError(msg: String, showQuit: Boolean = false) {
        if (activity != null) { //in some cases this could be null
            if (!requireActivity().isFinishing) { // checking for leaked windows
                val builder =
                    AlertDialog.Builder(requireContext()).setTitle(getString(R.string.app_name)).setMessage(msg).setCancelable(true)
                        .setPositiveButton(getString(R.string.Common_OK)) { di, i -> dismissDialog(di, i) }
                // The Quit button appears only on request; it calls quitApp only when the host is
                // a BaseActivity, and otherwise it just dismisses.
                if (showQuit) {
                    builder.setNegativeButton(getString(R.string.Action_Quit)) { di, _ ->
                        (activity as? BaseActivity<*>)?.quitApp()
                        di.dismiss()
                    }
                }

                builder.show()
            }
        }
    }

    /**
     * Show progress dialog.
     */
    @JvmOverloads
    open fun showProgress(progressMessage: String = getString(R.string.MainPage_Loading), autoDismiss: Boolean = false) {
        if (progressBar == null) {
            @Suppress("NAME_SHADOWING") val builder = AlertDialog.Builder(requireContext())
            builder.setView(R.layout.progress)
            progressBar = builder.create()
            // Calling create() now builds the dialog's views, so loading_msg can be found below
            // before the dialog is first shown.
            progressBar?.create()

            if (!BuildUtil.isAndroidTV(MyApplication.get()))
                progressBar?.window?.decorView?.addOnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                    run {
                        // Off Android TV, limit the dialog width to 70% of the visible window width
                        val displayRect = Rect()
                        val window: Window? = progressBar?.window
                        view.getWindowVisibleDisplayFrame(displayRect)

                        val width = displayRect.width()
                        val newWidthAuto: Float = width * 0.7f

                        // Example: a visible frame 1000 px wide gives a 700 px cap, so a 900 px
                        // dialog is resized to 700 px with its height kept, while a 600 px one is
                        // left alone.
                        if (view.width > newWidthAuto && window != null) window.setLayout(newWidthAuto.toInt(), window.attributes.height)
                    }
                }
        }

        val msg = progressBar?.findViewById<TextView>(R.id.loading_msg)
        // The text is set even while the dialog is showing, so a repeated call changes the visible
        // message.
        msg?.text = progressMessage

        if (activity != null) { //in some cases this could be null
            if (!requireActivity().isFinishing) { // checking for leaked windows
                // Returns early when the dialog is already up, so a second call neither reshows it
                // nor starts another auto-dismiss timer.
                if (progressBar?.isShowing == true) return

                lifecycleScope.launch(Dispatchers.Main) {
                    showDialogWithAutoDismiss(progressMessage, autoDismiss)
                }
            }
        }
    }

    fun showDialogWithAutoDismiss(progressMessage: String, autoDismiss: Boolean) {
        // Checked again because this can run later from the coroutine, when the activity may be
        // gone.
        if (activity != null && !requireActivity().isFinishing) {
            progressBar?.show()

            if (autoDismiss)
                lifecycleScope.launch(Dispatchers.Main) {
                    // This timer dismisses whatever is showing when it fires, even if the dialog
                    // was hidden and shown again in the meantime.
                    delay(BaseActivity.HIDE_PROGRESS_LIMIT.toLong())
                    hideProgress()
                }
        }
    }

    /**
     * Hide progress dialog.
     */
    open fun hideProgress() {
        progressBar?.dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        actionBar = null
    }

    override fun onPause() {
        // Hiding before the pause stops the dialog from staying over a fragment that is no longer
        // in front.
        hideProgress()
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val locale = AppState.getLanguage().locale
        AppUtil.changeLocale(locale, resources)

        // Tied to the view's lifecycle, so the observer is removed along with the view.
        BaseViewModel.hideProgress.observe(viewLifecycleOwner) { hideProgress() }
    }

    open fun updateUI() {}

    companion object
}
