/*
 * Binds the server_survey_item layout, a LinearLayout root holding a details text, an image and a
 * title, into one object with typed fields. inflate creates the tree and passes its root to bind.
 * bind checks the three children by ID in turn and throws on the first one that is absent, naming
 * it.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;
import com.android.vpn.views.AppTextView;

public final class ServerSurveyItemBinding implements ViewBinding {
  // Top-level view returned by getRoot()
  public final LinearLayout root;

  /**
   * Same object as root when built by bind, because the root view is cast twice and passed in both
   * slots.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppTextView details;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final AppTextView title;

  public ServerSurveyItemBinding(@NonNull LinearLayout root, @NonNull AppTextView details,
      @NonNull ImageView imageView, @NonNull LinearLayout rootView, @NonNull AppTextView title) {
    this.root = root;
    this.rootView = rootView;
    this.details = details;
    this.imageView = imageView;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ServerSurveyItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ServerSurveyItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching happens through the explicit addView,
    // so bind always receives the layout root.
    View root = inflater.inflate(R.layout.server_survey_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ServerSurveyItemBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out leaves id on the ID whose lookup returned null, for example R.id.title when
    // only the title is absent, for the exception below.
    missingId: {
      id = R.id.details;
      AppTextView details = ViewBindings.findChildViewById(rootView, id);
      if (details == null) {
        break missingId;
      }

      id = R.id.image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails this cast with ClassCastException, not the
      // missing-view error.
      LinearLayout root = (LinearLayout) rootView;

      id = R.id.title;
      AppTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ServerSurveyItemBinding((LinearLayout) rootView, details, imageView, root, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
