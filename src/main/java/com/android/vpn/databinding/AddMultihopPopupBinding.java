/*
 * Binds the add-multihop popup layout, a RelativeLayout that holds a title, a description, close
 * and add buttons, and two matching sections for the entry and exit servers. Each section has a
 * label, an autocomplete field, a Button, a nested item layout and its own RelativeLayout. inflate
 * builds the tree and calls bind, which checks each id in turn and throws on the first one
 * missing. The two nested items are exposed as MultihopSpinnerItemBinding objects instead of raw
 * views, so their children are reached through those bindings.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;
import com.android.vpn.views.AppAutoCompleteTextView;
import com.android.vpn.views.AppButton;
import com.android.vpn.views.AppTextView;

public final class AddMultihopPopupBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final AppButton addMultihop;

  @NonNull
  public final AppButton closeButton;

  @NonNull
  public final AppTextView description;

  @NonNull
  public final AppAutoCompleteTextView entryAutocomplete;

  @NonNull
  public final Button entryButton;

  /**
   * Binding of the entry_item subtree, created by MultihopSpinnerItemBinding.bind while this
   * class's own bind runs.
   */
  @NonNull
  public final MultihopSpinnerItemBinding entryItem;

  @NonNull
  public final RelativeLayout entryLayout;

  @NonNull
  public final AppTextView entryServerLabel;

  @NonNull
  public final AppAutoCompleteTextView exitAutocomplete;

  @NonNull
  public final Button exitButton;

  /**
   * Counterpart of entryItem for the exit section, built from exit_item.
   */
  @NonNull
  public final MultihopSpinnerItemBinding exitItem;

  @NonNull
  public final RelativeLayout exitLayout;

  @NonNull
  public final AppTextView exitServerLabel;

  @NonNull
  public final AppTextView title;

  /**
   * Takes nested items that are already bound; code that calls this constructor directly must
   * build entryItem and exitItem itself.
   */
  public AddMultihopPopupBinding(@NonNull RelativeLayout rootView,
      @NonNull AppButton addMultihop, @NonNull AppButton closeButton,
      @NonNull AppTextView description, @NonNull AppAutoCompleteTextView entryAutocomplete,
      @NonNull Button entryButton, @NonNull MultihopSpinnerItemBinding entryItem,
      @NonNull RelativeLayout entryLayout, @NonNull AppTextView entryServerLabel,
      @NonNull AppAutoCompleteTextView exitAutocomplete, @NonNull Button exitButton,
      @NonNull MultihopSpinnerItemBinding exitItem, @NonNull RelativeLayout exitLayout,
      @NonNull AppTextView exitServerLabel, @NonNull AppTextView title) {
    this.rootView = rootView;
    this.addMultihop = addMultihop;
    this.closeButton = closeButton;
    this.description = description;
    this.entryAutocomplete = entryAutocomplete;
    this.entryButton = entryButton;
    this.entryItem = entryItem;
    this.entryLayout = entryLayout;
    this.entryServerLabel = entryServerLabel;
    this.exitAutocomplete = exitAutocomplete;
    this.exitButton = exitButton;
    this.exitItem = exitItem;
    this.exitLayout = exitLayout;
    this.exitServerLabel = exitServerLabel;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddMultihopPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddMultihopPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the inflater can still use parent for layout parameters; a
    // true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.add_multihop_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddMultihopPopupBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first writes its id into id, so leaving the block by break keeps the id of the
    // view that could not be found.
    missingId: {
      id = R.id.addMultihop;
      AppButton addMultihop = ViewBindings.findChildViewById(rootView, id);
      if (addMultihop == null) {
        break missingId;
      }

      id = R.id.close_button;
      AppButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.description;
      AppTextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.entry_autocomplete;
      AppAutoCompleteTextView entryAutocomplete = ViewBindings.findChildViewById(rootView, id);
      if (entryAutocomplete == null) {
        break missingId;
      }

      id = R.id.entry_button;
      Button entryButton = ViewBindings.findChildViewById(rootView, id);
      if (entryButton == null) {
        break missingId;
      }

      id = R.id.entry_item;
      // Looked up as a plain View because its only use here is as the root handed to the nested
      // binding.
      View entryItem = ViewBindings.findChildViewById(rootView, id);
      if (entryItem == null) {
        break missingId;
      }
      // The nested binding is made right after its root is found, before the remaining ids are
      // checked.
      MultihopSpinnerItemBinding binding_entryItem = MultihopSpinnerItemBinding.bind(entryItem);

      id = R.id.entry_layout;
      RelativeLayout entryLayout = ViewBindings.findChildViewById(rootView, id);
      if (entryLayout == null) {
        break missingId;
      }

      id = R.id.entryServerLabel;
      AppTextView entryServerLabel = ViewBindings.findChildViewById(rootView, id);
      if (entryServerLabel == null) {
        break missingId;
      }

      id = R.id.exit_autocomplete;
      AppAutoCompleteTextView exitAutocomplete = ViewBindings.findChildViewById(rootView, id);
      if (exitAutocomplete == null) {
        break missingId;
      }

      id = R.id.exit_button;
      Button exitButton = ViewBindings.findChildViewById(rootView, id);
      if (exitButton == null) {
        break missingId;
      }

      id = R.id.exit_item;
      View exitItem = ViewBindings.findChildViewById(rootView, id);
      if (exitItem == null) {
        break missingId;
      }
      // Wrapped the same way as entry_item, giving the exitItem field.
      MultihopSpinnerItemBinding binding_exitItem = MultihopSpinnerItemBinding.bind(exitItem);

      id = R.id.exit_layout;
      RelativeLayout exitLayout = ViewBindings.findChildViewById(rootView, id);
      if (exitLayout == null) {
        break missingId;
      }

      id = R.id.exitServerLabel;
      AppTextView exitServerLabel = ViewBindings.findChildViewById(rootView, id);
      if (exitServerLabel == null) {
        break missingId;
      }

      id = R.id.title;
      AppTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeeded; the root is cast to RelativeLayout,
      // which throws ClassCastException for any other root type.
      return new AddMultihopPopupBinding((RelativeLayout) rootView, addMultihop, closeButton,
          description, entryAutocomplete, entryButton, binding_entryItem, entryLayout,
          entryServerLabel, exitAutocomplete, exitButton, binding_exitItem, exitLayout,
          exitServerLabel, title);
    }
    // Turns the recorded id into its resource name so the NullPointerException says which view was
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
