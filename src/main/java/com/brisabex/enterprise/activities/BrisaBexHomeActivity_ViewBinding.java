/*
 * Binds the home activity's view fields to views looked up by id in a source view, and clears them
 * again. The one-argument constructor uses the window's decor view as the source. unbind nulls
 * every field and may run only once.
 */
package com.brisabex.enterprise.activities;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brisabex.enterprise.R;

public class BrisaBexHomeActivity_ViewBinding implements Unbinder {
  private BrisaBexHomeActivity target;

  public BrisaBexHomeActivity_ViewBinding(BrisaBexHomeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BrisaBexHomeActivity_ViewBinding(BrisaBexHomeActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing from the source view.
    // A layout that lacks one of these views therefore fails at bind time.
    target.webview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webview'", WebView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressBar'", ProgressBar.class);
    target.noInternetLayout = Utils.findRequiredViewAsType(source, R.id.layout_no_internet, "field 'noInternetLayout'", RelativeLayout.class);
    target.layoutPageNotFound = Utils.findRequiredViewAsType(source, R.id.layout_page_not_found, "field 'layoutPageNotFound'", RelativeLayout.class);
    target.txtPageNotFound = Utils.findRequiredViewAsType(source, R.id.txt_page_not_found, "field 'txtPageNotFound'", TextView.class);
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.rootview, "field 'rootLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    BrisaBexHomeActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webview = null;
    target.progressBar = null;
    target.noInternetLayout = null;
    target.layoutPageNotFound = null;
    target.txtPageNotFound = null;
    target.rootLayout = null;
  }
}
