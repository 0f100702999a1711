/*
 * Binds the views of the activity_htmlgame layout to typed final fields, so callers skip separate
 * lookups. Both inflate overloads create the view tree and pass its root to bind. bind checks each
 * required child and builds the binding, or throws a NullPointerException naming the first missing
 * id. The root ConstraintLayout is exposed twice: through getRoot and as activitylayout.
 */
package com.zalrilor.onehundredpicsquiz.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalrilor.onehundredpicsquiz.R;

import io.ionic.portals.PortalView;

public final class ActivityHtmlgameBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The same object as rootView, because bind casts the root itself instead of looking up a child.
   */
  @NonNull
  public final ConstraintLayout activitylayout;

  @NonNull
  public final RelativeLayout adlayout;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final RelativeLayout mainlayout;

  @NonNull
  public final RelativeLayout splashViewHolder;

  @NonNull
  public final LinearLayout webViewHolder;

  @NonNull
  public final PortalView webgameportal;

  private ActivityHtmlgameBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout activitylayout, @NonNull RelativeLayout adlayout,
      @NonNull ImageView logo, @NonNull RelativeLayout mainlayout,
      @NonNull RelativeLayout splashViewHolder, @NonNull LinearLayout webViewHolder,
      @NonNull PortalView webgameportal) {
    this.rootView = rootView;
    this.activitylayout = activitylayout;
    this.adlayout = adlayout;
    this.logo = logo;
    this.mainlayout = mainlayout;
    this.splashViewHolder = splashViewHolder;
    this.webViewHolder = webViewHolder;
    this.webgameportal = webgameportal;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHtmlgameBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and attaches nothing.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHtmlgameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false and then adds the root by hand. Passing true would
    // make inflate return the parent rather than the layout root, which bind would then misread.
    // When attachToParent is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.activity_htmlgame, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHtmlgameBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      // There is no lookup here, so a root that is not a ConstraintLayout fails with
      // ClassCastException rather than the missing-id error.
      ConstraintLayout activitylayout = (ConstraintLayout) rootView;

      id = R.id.adlayout;
      // Each id is stored before its lookup, so after a break it still names the view that was not
      // found.
      RelativeLayout adlayout = ViewBindings.findChildViewById(rootView, id);
      if (adlayout == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.mainlayout;
      RelativeLayout mainlayout = ViewBindings.findChildViewById(rootView, id);
      if (mainlayout == null) {
        break missingId;
      }

      id = R.id.splashViewHolder;
      RelativeLayout splashViewHolder = ViewBindings.findChildViewById(rootView, id);
      if (splashViewHolder == null) {
        break missingId;
      }

      id = R.id.webViewHolder;
      LinearLayout webViewHolder = ViewBindings.findChildViewById(rootView, id);
      if (webViewHolder == null) {
        break missingId;
      }

      id = R.id.webgameportal;
      PortalView webgameportal = ViewBindings.findChildViewById(rootView, id);
      if (webgameportal == null) {
        break missingId;
      }

      // Reached only when all six lookups succeed; the root is passed both as rootView and as
      // activitylayout.
      return new ActivityHtmlgameBinding((ConstraintLayout) rootView, activitylayout, adlayout,
          logo, mainlayout, splashViewHolder, webViewHolder, webgameportal);
    }
    // Reached only through a break. For example, a missing logo gives a name of the form
    // package:id/logo in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
