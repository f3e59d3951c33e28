/*
 * Wraps the view_segmented_control layout: a LinearLayout root with three AppButton children, held
 * as the all, multihop and stream button fields. Callers either inflate the layout or bind an
 * existing view. bind checks the three ids in order and constructs the holder only once all three
 * are found; otherwise a NullPointerException names the missing id.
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
import com.android.vpn.views.AppButton;

public final class ViewSegmentedControlBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppButton allButton;

  @NonNull
  public final AppButton multihopButton;

  @NonNull
  public final AppButton streamButton;

  public ViewSegmentedControlBinding(@NonNull LinearLayout rootView,
      @NonNull AppButton allButton, @NonNull AppButton multihopButton,
      @NonNull AppButton streamButton) {
    this.rootView = rootView;
    this.allButton = allButton;
    this.multihopButton = multihopButton;
    this.streamButton = streamButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSegmentedControlBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSegmentedControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_segmented_control, parent, false);
    if (attachToParent) {
      // Attaching here rather than inside inflate means the returned binding always wraps the
      // layout's own root. attachToParent true with a null parent throws at this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSegmentedControlBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.all_button;
      AppButton allButton = ViewBindings.findChildViewById(rootView, id);
      if (allButton == null) {
        break missingId;
      }

      id = R.id.multihop_button;
      AppButton multihopButton = ViewBindings.findChildViewById(rootView, id);
      if (multihopButton == null) {
        break missingId;
      }

      id = R.id.stream_button;
      AppButton streamButton = ViewBindings.findChildViewById(rootView, id);
      if (streamButton == null) {
        break missingId;
      }

      return new ViewSegmentedControlBinding((LinearLayout) rootView, allButton, multihopButton,
          streamButton);
    }
    // Turns the numeric id into its resource name, so the exception message shows the layout's id
    // instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
