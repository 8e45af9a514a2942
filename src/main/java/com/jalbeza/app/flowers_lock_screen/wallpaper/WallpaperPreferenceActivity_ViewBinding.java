/*
 * Binds the bannerContainer field of a WallpaperPreferenceActivity to the RelativeLayout with id
 * bannerContainer and clears that field again on unbind. The view is looked up under the window's
 * decor view unless another root is given.
 */
package com.jalbeza.app.flowers_lock_screen.wallpaper;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalbeza.app.flowers_lock_screen.R;

public class WallpaperPreferenceActivity_ViewBinding implements Unbinder {
  private WallpaperPreferenceActivity target;

  public WallpaperPreferenceActivity_ViewBinding(WallpaperPreferenceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public WallpaperPreferenceActivity_ViewBinding(WallpaperPreferenceActivity target, View source) {
    this.target = target;

    target.bannerContainer = Utils.findRequiredViewAsType(source, R.id.bannerContainer, "field 'bannerContainer'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    WallpaperPreferenceActivity target = this.target;
    // A second unbind fails because the first one nulls target, so each binding can be released
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bannerContainer = null;
  }
}
