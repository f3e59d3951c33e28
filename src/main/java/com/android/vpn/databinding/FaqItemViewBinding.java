/*
 * Binds the faq_item_view layout to final fields: a LinearLayout root whose tree has a question
 * LinearLayout and text, an answer LinearLayout and text, and an AppTextView named arrow. inflate
 * builds the tree and passes its root to bind. bind finds the five children by id in alphabetical
 * order and constructs the binding, or throws NullPointerException naming the first id it cannot
 * find.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;
import com.android.vpn.views.AppTextView;

public final class FaqItemViewBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout answerLayout;

  @NonNull
  public final AppTextView answerText;

  /**
   * arrow is bound as an AppTextView, so the layout must give that id a view of that type or a
   * subclass; a mismatched type fails with ClassCastException at the assignment in bind.
   */
  @NonNull
  public final AppTextView arrow;

  @NonNull
  public final LinearLayout questionLayout;

  @NonNull
  public final AppTextView questionText;

  public FaqItemViewBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout answerLayout,
      @NonNull AppTextView answerText, @NonNull AppTextView arrow,
      @NonNull LinearLayout questionLayout, @NonNull AppTextView questionText) {
    this.rootView = rootView;
    this.answerLayout = answerLayout;
    this.answerText = answerText;
    this.arrow = arrow;
    this.questionLayout = questionLayout;
    this.questionText = questionText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FaqItemViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FaqItemViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only lends layout params here; attaching is done after inflation and only when
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.faq_item_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FaqItemViewBinding bind(@NonNull View rootView) {
    // Tracks the current lookup's id; if answerLayout and answerText are found but arrow is not,
    // the exception names R.id.arrow and the two question views are never looked up.
    int id;
    missingId: {
      id = R.id.answerLayout;
      LinearLayout answerLayout = ViewBindings.findChildViewById(rootView, id);
      if (answerLayout == null) {
        break missingId;
      }

      id = R.id.answerText;
      AppTextView answerText = ViewBindings.findChildViewById(rootView, id);
      if (answerText == null) {
        break missingId;
      }

      id = R.id.arrow;
      AppTextView arrow = ViewBindings.findChildViewById(rootView, id);
      if (arrow == null) {
        break missingId;
      }

      id = R.id.questionLayout;
      LinearLayout questionLayout = ViewBindings.findChildViewById(rootView, id);
      if (questionLayout == null) {
        break missingId;
      }

      id = R.id.questionText;
      AppTextView questionText = ViewBindings.findChildViewById(rootView, id);
      if (questionText == null) {
        break missingId;
      }

      // Reached only when all five lookups succeed; the cast needs a LinearLayout root.
      return new FaqItemViewBinding((LinearLayout) rootView, answerLayout, answerText, arrow,
          questionLayout, questionText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
