/*
 * A base screen for picking one value from a list. onCreate inflates the list layout, binds views
 * and the title, and lets the subclass fill the list through loadList. It then configures the
 * RecyclerView and sets a cancelled result up front. Subclasses replace that result when the user
 * picks an item.
 */
package com.android.vpn.activities.select

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.vpn.R
import com.android.vpn.activities.BaseActivity
import com.android.vpn.databinding.ActivityListBinding
import com.android.vpn.utils.BuildUtil

abstract class AListActivity : BaseActivity<ActivityListBinding>() {

  abstract fun loadList()

  @get:StringRes
  abstract val titleResId: Int

  /**
   * Hides both the list and the empty view and shows only the loading indicator; progressMessage
   * and autoDismiss are not used.
   */
  override fun showProgress(progressMessage: String, autoDismiss: Boolean) {
    binding?.let {
      it.list.visibility = View.GONE
      it.emptyList.visibility = View.GONE
      it.loadingProgress.visibility = View.VISIBLE
    }
  }

  fun setupRecyclerView() {
    binding?.let {
      it.list.layoutManager = LinearLayoutManager(this)
      it.list.itemAnimator = DefaultItemAnimator()
      it.list.addItemDecoration(SimpleDividerItemDecoration(this))
      // TV builds get a dark blue list background.
      if (BuildUtil.isTVBuild) {
        it.list.setBackgroundColor(ContextCompat.getColor(this, R.color.blue_dark))
        }
      }
  }

  fun cancelResult() {
    setResult(Activity.RESULT_CANCELED)
  }

  fun bindTitle() {
    actionBar?.title?.setText(titleResId)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The setup itself lives in the no-argument overload.
    onCreate()
  }

  fun onCreate() {
    binding = ActivityListBinding.inflate(layoutInflater)
    setContentView(binding!!.root)

    val root = binding!!.root
    bindViews(root)
    bindTitle()
    // loadList runs before setupRecyclerView, so subclasses attach their adapter before the layout
    // manager exists.
    loadList()
    setupRecyclerView()
    // cancelResult runs after loadList, so RESULT_CANCELED stays the default until a selection
    // sets another result.
    cancelResult()
    // The back button only finishes the activity, returning whatever result was last set.
    actionBar?.backButton?.setOnClickListener{close()}
  }


  private fun close() {
    finish()
  }
}
