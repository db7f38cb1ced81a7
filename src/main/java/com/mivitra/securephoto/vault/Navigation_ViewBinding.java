/*
 * Connects Navigation's fields and click handlers to its inflated views and undoes that on unbind.
 * The constructor looks up each required view by ID, assigns the seven view fields and attaches a
 * debouncing click listener to the ten clickable views, each calling one handler on the activity;
 * the ad view is both a field and a click target. Each clickable view is kept in a private field
 * so unbind can detach its listener, and target is nulled so a second unbind throws.
 */
package com.mivitra.securephoto.vault;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class Navigation_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the bindings as cleared.
   */
  private Navigation target;

  /**
   * Clickable views are held only so unbind can remove their listeners.
   */
  private View viewAd;

  private View viewNavPhotos;

  private View viewNavVideos;

  private View viewNavMoreApps;

  private View viewNavRateus;

  private View viewNavIntruders;

  private View viewNavAudio;

  private View viewNavDocuments;

  private View viewNavAd;

  private View viewNavSettings;

  @UiThread
  public Navigation_ViewBinding(Navigation target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Navigation_ViewBinding(final Navigation target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException naming the field when the ID is absent
    // or the view has the wrong type.
    target.photo = Utils.findRequiredViewAsType(source, R.id.photo, "field 'photo'", ImageView.class);
    target.video = Utils.findRequiredViewAsType(source, R.id.video, "field 'video'", ImageView.class);
    target.moreapps = Utils.findRequiredViewAsType(source, R.id.moreapps, "field 'moreapps'", ImageView.class);
    target.rateus = Utils.findRequiredViewAsType(source, R.id.rateus, "field 'rateus'", ImageView.class);
    // The ad view is looked up once and used both as the ViewGroup field and as a click target;
    // the description names both for the error message.
    view = Utils.findRequiredView(source, R.id.ad, "field 'ad' and method 'nav_ad'");
    target.ad = Utils.castView(view, R.id.ad, "field 'ad'", ViewGroup.class);
    viewAd = view;
    // DebouncingOnClickListener ignores further clicks until the main thread runs the reset it
    // posts after the first, so a quick double tap calls nav_ad once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.nav_ad();
      }
    });
    target.ad_title = Utils.findRequiredViewAsType(source, R.id.ad_title, "field 'ad_title'", TextView.class);
    target.ad_icon = Utils.findRequiredViewAsType(source, R.id.ad_icon, "field 'ad_icon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.nav_photos, "method 'nav_photos'");
    viewNavPhotos = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.nav_photos();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_videos, "method 'nav_videos'");
    viewNavVideos = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.nav_videos();
      }
    });
    // The nav_moreApps view is wired to nav_lockApps, matching the annotation on the activity.
    view = Utils.findRequiredView(source, R.id.nav_moreApps, "method 'nav_lockApps'");
    viewNavMoreApps = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.nav_lockApps();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_rateus, "method 'nav_rateus'");
    viewNavRateus = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.nav_rateus();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_intruders, "method 'nav_intruder'");
    viewNavIntruders = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.nav_intruder();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_audio, "method 'nav_audio'");
    viewNavAudio = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.nav_audio();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_documents, "method 'nav_document'");
    viewNavDocuments = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.nav_document();
      }
    });
    // nav_ad is a separate view from ad: it opens the promo store page, while ad shows a
    // third-party ad.
    view = Utils.findRequiredView(source, R.id.nav_ad, "method 'nav_evolvo_ad'");
    viewNavAd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.nav_evolvo_ad();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_settings, "method 'nav_settings'");
    viewNavSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.nav_settings();
      }
    });
  }

  /**
   * Releases view references and listeners; must be called at most once per binding.
   */
  @Override
  @CallSuper
  public void unbind() {
    Navigation target = this.target;
    // A second call finds target already null and fails rather than touching cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the field references lets the activity stop holding the old views.
    target.photo = null;
    target.video = null;
    target.moreapps = null;
    target.rateus = null;
    target.ad = null;
    target.ad_title = null;
    target.ad_icon = null;

    // Each listener is removed before its view reference is dropped, since after nulling the view
    // can no longer be reached.
    viewAd.setOnClickListener(null);
    viewAd = null;
    viewNavPhotos.setOnClickListener(null);
    viewNavPhotos = null;
    viewNavVideos.setOnClickListener(null);
    viewNavVideos = null;
    viewNavMoreApps.setOnClickListener(null);
    viewNavMoreApps = null;
    viewNavRateus.setOnClickListener(null);
    viewNavRateus = null;
    viewNavIntruders.setOnClickListener(null);
    viewNavIntruders = null;
    viewNavAudio.setOnClickListener(null);
    viewNavAudio = null;
    viewNavDocuments.setOnClickListener(null);
    viewNavDocuments = null;
    viewNavAd.setOnClickListener(null);
    viewNavAd = null;
    viewNavSettings.setOnClickListener(null);
    viewNavSettings = null;
  }
}
