/*
 * Lists languages and highlights the selected one, which starts as the constructor argument. A
 * click on a different language moves the highlight directly on the visible row views instead of
 * rebinding, then reports the language to the listener.
 */
package com.android.vpn.adapters

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.android.vpn.adapters.items.LanguageItemList
import com.android.vpn.models.Language

class LanguageAdapter(recyclerView: RecyclerView, mSelectedLanguage: Language?) : BaseListAdapter<Language>(recyclerView) {

  private var listener: OnItemClickListener? = null

  private var selectedLanguage: Language? = null

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    (holder as? LanguageViewHolder)?.bind(position, getItem(position)!!)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    return LanguageViewHolder(LanguageItemList(context).apply {
      layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
    })
  }

  init {
    this.selectedLanguage = mSelectedLanguage
  }


  inner class LanguageViewHolder(bindData: LanguageItemList) : RecyclerView.ViewHolder(bindData) {

    private var listItem: LanguageItemList? = null

    init {
      this.listItem = bindData
    }

    fun bind(position: Int, language: Language) {
      listItem!!.bindData(language)
      listItem!!.tag = position
      // Selected when the language's text form matches the selection, ignoring case.
      listItem!!.setSelected(language.toString().equals(this@LanguageAdapter.selectedLanguage?.toString(), true))
      listItem!!.setOnClickListener {
        // hold previous item
        val previous = selectedLanguage
        // update selected language
        selectedLanguage = language
        // ignore if selected locale is same as current
        if (selectedLanguage?.locale?.lowercase()
            .equals(previous?.locale?.lowercase(), false)
        ) return@setOnClickListener
        val previousPosition = getItemPosition(previous)
        // Only a non-negative position is cleared; if the old row is off screen no holder is found
        // and nothing changes.
        if (previousPosition >= 0) {
          recyclerView?.findViewHolderForAdapterPosition(previousPosition)?.itemView?.isSelected = false
        }
        listItem!!.isSelected = true
        listener?.onItemSelected(language)
      }
    }
  }

  fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
    this.listener = onItemClickListener
  }

  interface OnItemClickListener {
    fun onItemSelected(language: Language)
  }
}
