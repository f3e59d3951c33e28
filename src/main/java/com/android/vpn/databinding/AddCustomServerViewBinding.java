/*
 * Holds direct references to the views of the add-custom-server layout: a LinearLayout root with
 * two AppTextView labels, three AppButtons and two EditText fields. Callers either inflate the
 * layout through one of the inflate overloads, which hand the new tree to bind, or call bind on a
 * tree they already have. bind looks up each required child by id and builds the object only when
 * every one is found; otherwise it throws, naming the first id that was absent. The fields are
 * final, so each object stays tied to the one view tree it was built from.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;
import com.android.vpn.views.AppButton;
import com.android.vpn.views.AppTextView;

public final class AddCustomServerViewBinding implements ViewBinding {
  /**
   * Root of the layout; bind casts the given view to LinearLayout, so a tree with any other root
   * type ends in a ClassCastException.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppTextView addCustomLocationLabel;

  @NonNull
  public final AppButton addLocation;

  @NonNull
  public final AppButton cancelButton;

  @NonNull
  public final AppButton closeButton;

  @NonNull
  public final AppTextView customLocationLabel;

  @NonNull
  public final EditText displayName;

  @NonNull
  public final EditText hostname;

  /**
   * Stores the views as given, with no checks; bind is the path that makes sure each one is
   * non-null.
   */
  public AddCustomServerViewBinding(@NonNull LinearLayout rootView,
      @NonNull AppTextView addCustomLocationLabel, @NonNull AppButton addLocation,
      @NonNull AppButton cancelButton, @NonNull AppButton closeButton,
      @NonNull AppTextView customLocationLabel, @NonNull EditText displayName,
      @NonNull EditText hostname) {
    this.rootView = rootView;
    this.addCustomLocationLabel = addCustomLocationLabel;
    this.addLocation = addLocation;
    this.cancelButton = cancelButton;
    this.closeButton = closeButton;
    this.customLocationLabel = customLocationLabel;
    this.displayName = displayName;
    this.hostname = hostname;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddCustomServerViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attach, so the root gets no layout
    // parameters from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddCustomServerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout parameters from the parent without
    // adding the view; attaching is done below so it happens only once.
    View root = inflater.inflate(R.layout.add_custom_server_view, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddCustomServerViewBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break out of this block leaves it holding the id of the
    // first view that was not found.
    missingId: {
      id = R.id.addCustomLocationLabel;
      AppTextView addCustomLocationLabel = ViewBindings.findChildViewById(rootView, id);
      if (addCustomLocationLabel == null) {
        break missingId;
      }

      id = R.id.addLocation;
      AppButton addLocation = ViewBindings.findChildViewById(rootView, id);
      if (addLocation == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      AppButton cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      // The close_button resource id fills the closeButton field.
      id = R.id.close_button;
      AppButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.customLocationLabel;
      AppTextView customLocationLabel = ViewBindings.findChildViewById(rootView, id);
      if (customLocationLabel == null) {
        break missingId;
      }

      id = R.id.displayName;
      EditText displayName = ViewBindings.findChildViewById(rootView, id);
      if (displayName == null) {
        break missingId;
      }

      id = R.id.hostname;
      EditText hostname = ViewBindings.findChildViewById(rootView, id);
      if (hostname == null) {
        break missingId;
      }

      return new AddCustomServerViewBinding((LinearLayout) rootView, addCustomLocationLabel,
          addLocation, cancelButton, closeButton, customLocationLabel, displayName, hostname);
    }
    // Reached only through a break; the resource name in package:type/entry form makes the error
    // message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
