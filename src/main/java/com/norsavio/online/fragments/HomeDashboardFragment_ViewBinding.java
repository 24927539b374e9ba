/*
 * Fills HomeDashboardFragment's view fields from a root view by resource id and clears them again;
 * ButterKnife.bind in onCreateView relies on this pair of steps. Every lookup is required, so a
 * layout missing any of these ids fails at bind time with a message naming the field, rather than
 * leaving a null to surface later. unbind may run only once.
 */
package com.norsavio.online.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norsavio.online.R;

public class HomeDashboardFragment_ViewBinding implements Unbinder {
  private HomeDashboardFragment target;

  /**
   * Each id is looked up under source; the AsType lookups also check the view's class, so
   * progressBar must be a ProgressBar and schoolServices a ListView. The error container id comes
   * from the release R class, as in the fragment's annotation.
   */
  public HomeDashboardFragment_ViewBinding(HomeDashboardFragment target, View source) {
    this.target = target;

    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
    target.mErrorContainer = Utils.findRequiredView(source, com.norsavio.online.release.R.id.error_container, "field 'mErrorContainer'");
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainer'", ScrollView.class);
    target.welcomeMessage = Utils.findRequiredViewAsType(source, R.id.welcomeMessage, "field 'welcomeMessage'", TextView.class);
    target.levelText = Utils.findRequiredViewAsType(source, R.id.levelText, "field 'levelText'", TextView.class);
    target.notyView = Utils.findRequiredView(source, R.id.noty, "field 'notyView'");
    target.notificationsCount = Utils.findRequiredViewAsType(source, R.id.notifications_count, "field 'notificationsCount'", TextView.class);
    target.notificationsContainer = Utils.findRequiredView(source, R.id.notification_container, "field 'notificationsContainer'");
    target.nextClassWidget = Utils.findRequiredView(source, R.id.nextClassWidget, "field 'nextClassWidget'");
    target.nextClassDateText = Utils.findRequiredViewAsType(source, R.id.nextClassDateText, "field 'nextClassDateText'", TextView.class);
    target.nextClassView = Utils.findRequiredViewAsType(source, R.id.nextClass, "field 'nextClassView'", TextView.class);
    target.frequencyWidget = Utils.findRequiredView(source, R.id.frequencyWidget, "field 'frequencyWidget'");
    target.frequencyMessage = Utils.findRequiredViewAsType(source, R.id.frequencyMessage, "field 'frequencyMessage'", TextView.class);
    target.teacherWidget = Utils.findRequiredView(source, R.id.teacherWidget, "field 'teacherWidget'");
    target.teacherName = Utils.findRequiredViewAsType(source, R.id.teacherName, "field 'teacherName'", TextView.class);
    target.teacherAvatar = Utils.findRequiredViewAsType(source, R.id.teacherAvatar, "field 'teacherAvatar'", ImageView.class);
    target.schoolAreaWidget = Utils.findRequiredView(source, R.id.schoolAreaWidget, "field 'schoolAreaWidget'");
    target.schoolServicesListView = Utils.findRequiredViewAsType(source, R.id.schoolServices, "field 'schoolServicesListView'", ListView.class);
    target.qrCodeWidget = Utils.findRequiredView(source, R.id.qrCodeWidget, "field 'qrCodeWidget'");
  }

  @Override
  public void unbind() {
    HomeDashboardFragment target = this.target;
    // Clearing target first makes any later unbind call reach this check and throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears exactly the fields set in the constructor, so the fragment stops holding these views;
    // closeButton and reloadButton are not among them.
    target.mProgressBar = null;
    target.mErrorContainer = null;
    target.mContainer = null;
    target.welcomeMessage = null;
    target.levelText = null;
    target.notyView = null;
    target.notificationsCount = null;
    target.notificationsContainer = null;
    target.nextClassWidget = null;
    target.nextClassDateText = null;
    target.nextClassView = null;
    target.frequencyWidget = null;
    target.frequencyMessage = null;
    target.teacherWidget = null;
    target.teacherName = null;
    target.teacherAvatar = null;
    target.schoolAreaWidget = null;
    target.schoolServicesListView = null;
    target.qrCodeWidget = null;
  }
}
