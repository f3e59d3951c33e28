package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;

/**
 * A view binding class for the debug_header.xml layout file.
 * This class provides direct access to views in the layout.
 */
public final class DebugHeaderBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final RelativeLayout debugHeader;

  @NonNull
  public final TextView debugVersionLabel;

  @NonNull
  public final TextView sendLogsButton;

  // Constructor for the DebugHeaderBinding class
  public DebugHeaderBinding(@NonNull View rootView, @NonNull RelativeLayout debugHeader,
      @NonNull TextView debugVersionLabel, @NonNull TextView sendLogsButton) {
    // rootView is the parent the layout was inflated into, not a view created by this layout.
    this.rootView = rootView;
    this.debugHeader = debugHeader;
    this.debugVersionLabel = debugVersionLabel;
    this.sendLogsButton = sendLogsButton;
  }

  // Method to get the root view of the layout
  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  // Method to inflate the layout and return a DebugHeaderBinding object
  @NonNull
  public static DebugHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The @NonNull annotation is not enforced at run time. A parent is required because the layout
    // is always inflated into one.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null parent, this form of inflate always attaches the views to it. There is no
    // option to leave them detached.
    inflater.inflate(R.layout.debug_header, parent);
    // The parent becomes the root, so the lookups in bind() search inside it.
    return bind(parent);
  }

  // Method to bind the layout views to the DebugHeaderBinding object
  @NonNull
  public static DebugHeaderBinding bind(@NonNull View rootView) {
    // Holds the ID of the current lookup so the error after a break names the first view not
    // found.
    int id;
    missingId: {
      id = R.id.debug_header;
      // The lookups are limited to rootView. A view with a matching ID but another class throws
      // ClassCastException on assignment.
      RelativeLayout debugHeader = ViewBindings.findChildViewById(rootView, id);
      if (debugHeader == null) {
        break missingId;
      }

      id = R.id.debugVersionLabel;
      TextView debugVersionLabel = ViewBindings.findChildViewById(rootView, id);
      if (debugVersionLabel == null) {
        break missingId;
      }

      id = R.id.sendLogsButton;
      TextView sendLogsButton = ViewBindings.findChildViewById(rootView, id);
      if (sendLogsButton == null) {
        break missingId;
      }

      return new DebugHeaderBinding(rootView, debugHeader, debugVersionLabel, sendLogsButton);
    }
    // Reached only by a break. It turns the numeric ID into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
