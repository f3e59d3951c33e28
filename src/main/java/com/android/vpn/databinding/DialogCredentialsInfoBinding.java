package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;
import com.android.vpn.views.AppButton;
import com.android.vpn.views.AppTextView;
import com.android.vpn.views.HTMLTextView;

/**
 * A view binding class for the "dialog_credentials_info" layout file.
 * This class provides a convenient way to access views in the layout file.
 */
public final class DialogCredentialsInfoBinding implements ViewBinding {
  @NonNull
  public final NestedScrollView rootView;

  @NonNull
  public final AppButton btnPositive;

  @NonNull
  public final AppTextView firstMessage;

  @NonNull
  public final HTMLTextView infoMessage;

  @NonNull
  public final HTMLTextView lastMessage;

  @NonNull
  public final LinearLayout modalButtonContainer;

  @NonNull
  public final ImageView modalImage;

  @NonNull
  public final AppTextView modalTitle;

  /**
   * Constructor for the DialogCredentialsInfoBinding class.
   * This constructor is used to create a new instance of the class.
   *
   * @param rootView           the root view of the layout file
   * @param btnPositive        the positive button in the layout file
   * @param firstMessage       the first message in the layout file
   * @param infoMessage        the info message in the layout file
   * @param lastMessage        the last message in the layout file
   * @param modalButtonContainer the modal button container in the layout file
   * @param modalImage         the modal image in the layout file
   * @param modalTitle         the modal title in the layout file
   */
  public DialogCredentialsInfoBinding(@NonNull NestedScrollView rootView,
      @NonNull AppButton btnPositive, @NonNull AppTextView firstMessage,
      @NonNull HTMLTextView infoMessage, @NonNull HTMLTextView lastMessage,
      @NonNull LinearLayout modalButtonContainer, @NonNull ImageView modalImage,
      @NonNull AppTextView modalTitle) {
    // Stores the references without checks; bind() is the path that ensures all seven views were
    // found.
    this.rootView = rootView;
    this.btnPositive = btnPositive;
    this.firstMessage = firstMessage;
    this.infoMessage = infoMessage;
    this.lastMessage = lastMessage;
    this.modalButtonContainer = modalButtonContainer;
    this.modalImage = modalImage;
    this.modalTitle = modalTitle;
  }

  /**
   * Returns the root view of the layout file.
   *
   * @return the root view of the layout file
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates the layout file and returns a new instance of the DialogCredentialsInfoBinding class.
   *
   * @param inflater the layout inflater
   * @return a new instance of the DialogCredentialsInfoBinding class
   */
  @NonNull
  public static DialogCredentialsInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout file and returns a new instance of the DialogCredentialsInfoBinding class.
   *
   * @param inflater the layout inflater
   * @param parent   the parent view
   * @param attachToParent whether to attach the inflated layout to the parent view
   * @return a new instance of the DialogCredentialsInfoBinding class
   */
  @NonNull
  public static DialogCredentialsInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params from it. Attaching stays off so the
    // view is added at most once, below.
    View root = inflater.inflate(R.layout.dialog_credentials_info, parent, false);
    if (attachToParent) {
      // If attachToParent is true, parent must be non-null or this throws a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds the layout file to a new instance of the DialogCredentialsInfoBinding class.
   *
   * @param rootView the root view of the layout file
   * @return a new instance of the DialogCredentialsInfoBinding class
   */
  @NonNull
  public static DialogCredentialsInfoBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress. After a break it identifies the first view that was
    // not found.
    int id;
    missingId: {
      // The views are checked in this order, and the first absent one ends the search. With
      // several missing, only the earliest here is reported.
      id = R.id.btn_positive;
      AppButton btnPositive = ViewBindings.findChildViewById(rootView, id);
      if (btnPositive == null) {
        break missingId;
      }

      id = R.id.first_message;
      AppTextView firstMessage = ViewBindings.findChildViewById(rootView, id);
      if (firstMessage == null) {
        break missingId;
      }

      id = R.id.info_message;
      // The result is cast to HTMLTextView on assignment. A view with this ID but another class
      // throws ClassCastException rather than returning null.
      HTMLTextView infoMessage = ViewBindings.findChildViewById(rootView, id);
      if (infoMessage == null) {
        break missingId;
      }

      id = R.id.last_message;
      HTMLTextView lastMessage = ViewBindings.findChildViewById(rootView, id);
      if (lastMessage == null) {
        break missingId;
      }

      id = R.id.modal_button_container;
      // The same ID name is used by other dialog layouts. The search covers only this rootView, so
      // it cannot pick up a view from another inflated dialog.
      LinearLayout modalButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (modalButtonContainer == null) {
        break missingId;
      }

      id = R.id.modal_image;
      ImageView modalImage = ViewBindings.findChildViewById(rootView, id);
      if (modalImage == null) {
        break missingId;
      }

      id = R.id.modal_title;
      AppTextView modalTitle = ViewBindings.findChildViewById(rootView, id);
      if (modalTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a NestedScrollView.
      return new DialogCredentialsInfoBinding((NestedScrollView) rootView, btnPositive, firstMessage,
          infoMessage, lastMessage, modalButtonContainer, modalImage, modalTitle);
    }
    // Reached only by a break out of the labeled block. It turns the numeric ID into its resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
