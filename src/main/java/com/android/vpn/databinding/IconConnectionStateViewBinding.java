/*
 * Binds the icon_connection_state_view layout, a RelativeLayout holding a check image, a
 * no-internet image, a rings view, a LottieAnimationView, a connected-details layout and a
 * TimerTextView for duration. The inflate overloads load the layout detached and pass its root to
 * bind. bind requires all six children and throws a NullPointerException naming the first one it
 * cannot find. The finished binding exposes each child as a typed field and the RelativeLayout
 * through getRoot.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.android.vpn.R;
import com.android.vpn.views.TimerTextView;

public final class IconConnectionStateViewBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageView check;

  @NonNull
  public final LinearLayout connectedDetails;

  @NonNull
  public final TimerTextView durationText;

  @NonNull
  public final LottieAnimationView lottie;

  @NonNull
  public final ImageView noInternet;

  /**
   * Typed as plain View, so callers reach only View methods on it unless they cast.
   */
  @NonNull
  public final View rings;

  /**
   * Assigns the views without checking them; bind is the path that rules out nulls.
   */
  public IconConnectionStateViewBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView check, @NonNull LinearLayout connectedDetails,
      @NonNull TimerTextView durationText, @NonNull LottieAnimationView lottie,
      @NonNull ImageView noInternet, @NonNull View rings) {
    this.rootView = rootView;
    this.check = check;
    this.connectedDetails = connectedDetails;
    this.durationText = durationText;
    this.lottie = lottie;
    this.noInternet = noInternet;
    this.rings = rings;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IconConnectionStateViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IconConnectionStateViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the RelativeLayout root that bind casts; a
    // true attachToParent needs a non-null parent, because addView is then called on it.
    View root = inflater.inflate(R.layout.icon_connection_state_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IconConnectionStateViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each step stores its id before the search, so when a lookup returns null, id names that
    // view. Order is check, connected_details, durationText, lottie, no_internet, rings, and only
    // the first missing one is reported.
    missingId: {
      id = R.id.check;
      ImageView check = ViewBindings.findChildViewById(rootView, id);
      if (check == null) {
        break missingId;
      }

      id = R.id.connected_details;
      LinearLayout connectedDetails = ViewBindings.findChildViewById(rootView, id);
      if (connectedDetails == null) {
        break missingId;
      }

      id = R.id.durationText;
      TimerTextView durationText = ViewBindings.findChildViewById(rootView, id);
      if (durationText == null) {
        break missingId;
      }

      id = R.id.lottie;
      LottieAnimationView lottie = ViewBindings.findChildViewById(rootView, id);
      if (lottie == null) {
        break missingId;
      }

      id = R.id.no_internet;
      ImageView noInternet = ViewBindings.findChildViewById(rootView, id);
      if (noInternet == null) {
        break missingId;
      }

      id = R.id.rings;
      View rings = ViewBindings.findChildViewById(rootView, id);
      if (rings == null) {
        break missingId;
      }

      // The cast runs only once every child is found, so a root that is not a RelativeLayout
      // surfaces as ClassCastException rather than as a missing-id error.
      return new IconConnectionStateViewBinding((RelativeLayout) rootView, check,
          connectedDetails, durationText, lottie, noInternet, rings);
    }
    // Example: if no_internet and rings are both absent, the break happens at no_internet, so the
    // message names only <package>:id/no_internet.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
