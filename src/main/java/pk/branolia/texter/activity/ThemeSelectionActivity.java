/*
 * Builds the theme picker screen and applies a choice. onCreate styles the toolbar and status bar,
 * fills the pager from ApplicationState.themes and opens it on the stored theme. getNowClicked
 * writes the new choice to the shared state before the restart. Both read or write the
 * prefsSelectedTheme key, so the name stored here decides the starting page next time.
 */
package pk.branolia.texter.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.library.ThemeUtils;
import pk.branolia.texter.listadapter.ThemeAdapter;

/**
 * Theme chooser opened from the general settings: one page per theme of ApplicationState.themes,
 * built by ThemeAdapter. A page's apply button calls getNowClicked.
 */
public class ThemeSelectionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so the inflated views take its
		// attributes.
		ThemeUtils.onActivityCreateSetTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme_selection);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.theme_selection_toolbar_title);
		toolbar.setTitleTextColor(Color.WHITE);
		toolbar.setBackgroundColor(getResources().getColor(R.color.themeToolbarColor));
		toolbar.setNavigationIcon(R.drawable.ic_action_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// setStatusBarColor exists only from Lollipop on. The flags let the window paint its own
		// status bar, which gets Common.darkenColor of the toolbar color.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(Common.darkenColor(getResources().getColor(R.color.themeToolbarColor)));
		}

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ThemeAdapter(this, this, ApplicationState.themes));
		// Opens on the page of the theme in use.
		String selected = ApplicationState.getPrefs.getString("prefsSelectedTheme", "Light");
		// Titles compare case-insensitively with the stored name, which defaults to Light. The
		// loop does not stop at a match, so when several titles match the last one wins; with no
		// match the pager stays on page 0.
		for (int i = 0; i < ApplicationState.themes.size(); i++) {
			if (ApplicationState.themes.get(i).getTitle().equalsIgnoreCase(selected)) {
				pager.setCurrentItem(i);
			}
		}
	}

	/**
	 * Applies the theme that is not in use: 1 (called while Light is in use) switches to Dark, 2
	 * (called while Dark is in use) to Light. The name is stored in prefsSelectedTheme and
	 * ApplicationState.currentTheme, IsThemeChanged tells the main screen to restyle, and the screen
	 * restarts in the new theme.
	 */
	public void getNowClicked(Activity activity, int which) {
		// Any value other than 1 means Light and theme index 0.
		String theme = which == 1 ? "Dark" : "Light";
		ApplicationState.getPrefs.edit().putString("prefsSelectedTheme", theme).apply();
		ApplicationState.currentTheme = theme;
		ApplicationState.IsThemeChanged = true;
		ThemeUtils.changeToTheme(activity, which == 1 ? 1 : 0);
	}
}
