// Stand-in for MaterialSection of the MaterialNavigationDrawer library (it.neokree), which is not
// served: one drawer entry with a title, an icon, a colour and its target, a Fragment to show or an
// Intent to start, and the count of notifications its entry shows.
package it.neokree.materialnavigationdrawer.elements;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

public class MaterialSection {

    private final String title;
    private final int icon;
    private final Fragment targetFragment;
    private final Intent targetIntent;
    private boolean hasSectionColor;
    private int sectionColor;
    private int notifications;
    private TextView notificationsView;

    public MaterialSection(String title, int icon, Fragment target) {
        this.title = title;
        this.icon = icon;
        this.targetFragment = target;
        this.targetIntent = null;
    }

    public MaterialSection(String title, int icon, Intent target) {
        this.title = title;
        this.icon = icon;
        this.targetFragment = null;
        this.targetIntent = target;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    /** The fragment this section shows, or null for a section that starts an activity. */
    public Fragment getTargetFragment() {
        return targetFragment;
    }

    /** The intent this section starts, or null for a section that shows a fragment. */
    public Intent getTargetIntent() {
        return targetIntent;
    }

    /** Colour of the toolbar and of the entry's title while this section is shown. */
    public MaterialSection setSectionColor(int color) {
        sectionColor = color;
        hasSectionColor = true;
        return this;
    }

    public boolean hasSectionColor() {
        return hasSectionColor;
    }

    public int getSectionColor() {
        return sectionColor;
    }

    /** The count shown at the end of the section's drawer entry; 0 shows none. */
    public void setNotifications(int notifications) {
        this.notifications = notifications;
        showNotifications();
    }

    /** The drawer entry's view for the count, set when the drawer makes the entry. */
    public void setNotificationsView(TextView view) {
        notificationsView = view;
        showNotifications();
    }

    private void showNotifications() {
        if (notificationsView != null) {
            notificationsView.setText(String.valueOf(notifications));
            notificationsView.setVisibility(notifications > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
