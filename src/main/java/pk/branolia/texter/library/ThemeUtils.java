/*
 * Chooses the light or dark app style for a screen from ApplicationState.currentTheme, and
 * restarts a screen after the choice changes. changeToTheme records the choice and relaunches the
 * same activity class with a fade. onActivityCreateSetTheme overrides only screens that declare no
 * theme or AppTheme. onActivityCreateSetThemeNavigation does the actual switch.
 */
package pk.branolia.texter.library;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;

import pk.branolia.texter.activity.ApplicationState;
import pk.renredor.texter.sms.ps.R;

/**
 * Applies the app theme chosen in the settings (ApplicationState.currentTheme, "Light" or "Dark")
 * to the screens. Each screen calls onActivityCreateSetTheme before setContentView, some after the
 * window exists (from onResume), so the window background is set from the theme as well.
 */
public class ThemeUtils {

	/**
	 * Switches to theme 0 (Light) or 1 (Dark) and restarts the screen in it.
	 */
	public static void changeToTheme(Activity activity, int theme) {
		// Any number other than 1 means Light, so 0 and unknown values both pick Light.
		ApplicationState.currentTheme = theme == 1 ? "Dark" : "Light";
		activity.finish();
		// The new instance reads the updated currentTheme when it sets its own theme.
		activity.startActivity(new Intent(activity, activity.getClass()));
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * Gives a screen that uses the app theme the dark theme when Dark is chosen. Dialog and
	 * translucent screens keep their own theme.
	 */
	public static void onActivityCreateSetTheme(Activity activity) {
		int declared;
		try {
			declared = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
		} catch (PackageManager.NameNotFoundException e) {
			// If the lookup fails, the screen is treated as declaring no theme (0), so it still
			// gets the chosen theme.
			declared = 0;
		}
		if (declared == 0 || declared == R.style.AppTheme) {
			onActivityCreateSetThemeNavigation(activity);
		}
	}

	/**
	 * The main screen (the navigation drawer) always takes the chosen theme.
	 */
	public static void onActivityCreateSetThemeNavigation(Activity activity) {
		if (ApplicationState.currentTheme.equalsIgnoreCase("Dark")) {
			activity.setTheme(R.style.AppTheme_Dark);
		} else {
			activity.setTheme(R.style.AppTheme);
		}
		// setTheme does not repaint a window that already exists, so the new theme's
		// windowBackground is read and set on the window. The TypedArray is recycled once the
		// drawable has been taken from it.
		TypedArray background = activity.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowBackground});
		activity.getWindow().setBackgroundDrawable(background.getDrawable(0));
		background.recycle();
	}
}
