package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;

/**
 * Binding for action_bar, the bar that screens include at the top of their own layout. bind takes
 * the screen's root and finds the bar's views inside it; rootView is that screen root. Every field
 * is optional, so a screen without the bar binds with all fields null instead of throwing.
 */
public final class ActionBarBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @Nullable
  public final TextView actionButton;

  @Nullable
  public final ImageView actionImage;

  @Nullable
  public final View backButton;

  /**
   * The bar's own container, the layout's root view.
   */
  @Nullable
  public final View layout2;

  @Nullable
  public final TextView title;

  public ActionBarBinding(@NonNull View rootView, @Nullable TextView actionButton,
      @Nullable ImageView actionImage, @Nullable View backButton, @Nullable View layout2,
      @Nullable TextView title) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.actionImage = actionImage;
    this.backButton = backButton;
    this.layout2 = layout2;
    this.title = title;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Parent must be non-null. The bar is inflated into it and the parent is what gets bound, so
   * getRoot returns the caller's container.
   */
  @NonNull
  public static ActionBarBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.action_bar, parent);
    return bind(parent);
  }

  /**
   * Looks the bar's views up among rootView's descendants. The bar's root has no id of its own;
   * it is found as the parent of title (or of backButton when there is no title).
   */
  @NonNull
  public static ActionBarBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    TextView actionButton = ViewBindings.findChildViewById(rootView, R.id.actionButton);

    ImageView actionImage = ViewBindings.findChildViewById(rootView, R.id.actionImage);

    View backButton = ViewBindings.findChildViewById(rootView, R.id.backButton);

    TextView title = ViewBindings.findChildViewById(rootView, R.id.title);

    View anchor = title != null ? title : backButton;
    ViewParent parent = anchor != null ? anchor.getParent() : null;
    View layout2 = parent instanceof View ? (View) parent : null;

    return new ActionBarBinding(rootView, actionButton, actionImage, backButton, layout2, title);
  }
}
