/*
 * Binds the message_list_item layout, a RelativeLayout holding a banner, an hourglass image, an
 * icons container, a mark-read button and a title text. The inflate overloads load the layout
 * detached and hand its root to bind. bind requires all five children and throws a
 * NullPointerException naming the first one missing. The root view is stored twice, as root and as
 * rootView, and getRoot returns root.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;
import com.android.vpn.views.AppButton;

public final class MessageListItemBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind stores the same RelativeLayout here and in rootView, but the public
   * constructor lets a caller pass two different views.
   */
  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final View banner;

  @NonNull
  public final ImageView hourglass;

  @NonNull
  public final RelativeLayout icons;

  @NonNull
  public final AppButton markRead;

  @NonNull
  public final TextView messageTitle;

  /**
   * Holds the same object as root when the binding comes from bind.
   */
  @NonNull
  public final RelativeLayout rootView;

  public MessageListItemBinding(@NonNull RelativeLayout root, @NonNull View banner,
      @NonNull ImageView hourglass, @NonNull RelativeLayout icons, @NonNull AppButton markRead,
      @NonNull TextView messageTitle, @NonNull RelativeLayout rootView) {
    this.root = root;
    this.banner = banner;
    this.hourglass = hourglass;
    this.icons = icons;
    this.markRead = markRead;
    this.messageTitle = messageTitle;
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static MessageListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that bind gets the layout root rather than parent; a true
    // attachToParent needs a non-null parent, because addView is then called on it.
    View root = inflater.inflate(R.layout.message_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageListItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup first records its id, so on a break id names the view that failed. Order is
    // banner, hourglass, icons, mark_read, message_title.
    missingId: {
      id = R.id.banner;
      View banner = ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }

      id = R.id.hourglass;
      ImageView hourglass = ViewBindings.findChildViewById(rootView, id);
      if (hourglass == null) {
        break missingId;
      }

      id = R.id.icons;
      RelativeLayout icons = ViewBindings.findChildViewById(rootView, id);
      if (icons == null) {
        break missingId;
      }

      id = R.id.mark_read;
      AppButton markRead = ViewBindings.findChildViewById(rootView, id);
      if (markRead == null) {
        break missingId;
      }

      id = R.id.message_title;
      TextView messageTitle = ViewBindings.findChildViewById(rootView, id);
      if (messageTitle == null) {
        break missingId;
      }

      // The root is cast once, and only after all five children are found; a root of another type
      // fails here with ClassCastException. The single reference then fills both root and
      // rootView.
      RelativeLayout rootView_ = (RelativeLayout) rootView;

      return new MessageListItemBinding(rootView_, banner, hourglass, icons,
          markRead, messageTitle, rootView_);
    }
    // Example: with mark_read absent, the fourth check breaks, id is R.id.mark_read, and the
    // message ends with <package>:id/mark_read.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
