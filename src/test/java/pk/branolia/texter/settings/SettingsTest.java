/*
 * Robolectric tests of the settings screens. Each screen is reached by tapping its row in
 * MainSettings and taking the intent it starts. Reopening that intent builds a fresh activity, so
 * a value seen afterwards shows that the change was saved. The theme and language tests change
 * global state: ApplicationState's theme fields and the default Locale, which is restored after
 * each test.
 */
package pk.branolia.texter.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.activity.ThemeSelectionActivity;
import pk.renredor.texter.sms.ps.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * JUnit makes a new instance for each test, so this captures the locale before that test
     * changes it.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /** Taps a row of the main settings and gives the intent of the screen it opens. */
    private static Intent open(int row) {
        MainSettings main = Robolectric.setupActivity(MainSettings.class);
        main.findViewById(row).performClick();
        // Null if the row starts nothing; start would then fail on it.
        return shadowOf(main).getNextStartedActivity();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Fails if the row opened some other screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static boolean checked(Activity a, int id) {
        return ((CheckBox) a.findViewById(id)).isChecked();
    }

    @Test
    public void eachScreenOpensFromMainSettingsAndKeepsAChange() {
        Intent general = open(R.id.rGeneralSetting);
        GeneralSettings g = start(GeneralSettings.class, general);
        // The popup option starts checked; one tap clears it, and the reopened screen shows it
        // still cleared.
        assertTrue(checked(g, R.id.cGeneralPopup));
        g.findViewById(R.id.rGeneralPopup).performClick();
        g.findViewById(R.id.rGeneralApnSettingsMMSC).performClick();
        Dialog apn = ShadowDialog.getLatestDialog();
        ((EditText) apn.findViewById(R.id.dailog_apn_et)).setText("http://mmsc.example/mms");
        apn.findViewById(R.id.dialogApnButtonOK).performClick();
        g = start(GeneralSettings.class, general);
        assertFalse(checked(g, R.id.cGeneralPopup));
        assertEquals("http://mmsc.example/mms",
                ((TextView) g.findViewById(R.id.rGeneralApnSettingsMMSCtxtpath)).getText().toString());

        Intent blocker = open(R.id.rSMSnCallBlocker);
        BlockerSettings b = start(BlockerSettings.class, blocker);
        assertTrue(checked(b, R.id.cSMSBlocker));
        b.findViewById(R.id.rSMSBlocker).performClick();
        // A freshly opened screen shows the saved state, not the state of the one just tapped.
        assertFalse(checked(start(BlockerSettings.class, blocker), R.id.cSMSBlocker));

        Intent scheduler = open(R.id.rSMSScheduler);
        SchedulerSettings s = start(SchedulerSettings.class, scheduler);
        assertTrue(checked(s, R.id.cScheduleSMSCopyToInbox));
        s.findViewById(R.id.rScheduleSMSCopyToInbox).performClick();
        assertFalse(checked(start(SchedulerSettings.class, scheduler), R.id.cScheduleSMSCopyToInbox));

        Intent backup = open(R.id.rSMSBackup);
        BackupSettings k = start(BackupSettings.class, backup);
        k.findViewById(R.id.rAutoBackup).performClick();
        k.findViewById(R.id.rAutoBackupTime).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 7:30 in the morning, shown as "7:30" plus the settings' AM string.
        time.updateTime(7, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        k.findViewById(R.id.rBackupPath).performClick();
        // The first storage choice gives the app files directory plus /TEXTER.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        k = start(BackupSettings.class, backup);
        assertEquals("7:30 " + k.getString(R.string.settings_backup_time_am),
                ((TextView) k.findViewById(R.id.tAutoBackupTimeSubTitle)).getText().toString());
        assertEquals(k.getFilesDir().getPath() + "/TEXTER",
                ((TextView) k.findViewById(R.id.tBackupPathSubTitle)).getText().toString());
    }

    /** Applies the theme on the theme page named name, from the theme screen the general settings open. */
    private static void applyTheme(Intent general, String name) {
        GeneralSettings g = start(GeneralSettings.class, general);
        g.findViewById(R.id.rGeneralTheme).performClick();
        ThemeSelectionActivity themes = start(ThemeSelectionActivity.class, shadowOf(g).getNextStartedActivity());
        // Only the pages the ViewPager has created are children, so the named theme must be among
        // them.
        ViewGroup pager = (ViewPager) themes.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (name.equals(((TextView) page.findViewById(R.id.txt_theme_name)).getText().toString())) {
                // The page's button applies that theme.
                page.findViewById(R.id.btn_getNow).performClick();
            }
        }
        // Applying closes the theme screen and starts it again.
        assertTrue(themes.isFinishing());
        assertEquals(ThemeSelectionActivity.class.getName(),
                shadowOf(themes).getNextStartedActivity().getComponent().getClassName());
    }

    private static int textColour(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getCurrentTextColor();
    }

    /** The colour behind a screen: its window's background. */
    private static int windowColour(Activity a) {
        // Assumes a plain colour background; any other drawable makes this cast throw.
        return ((ColorDrawable) a.getWindow().getDecorView().getBackground()).getColor();
    }

    @Test
    public void darkThemeAndBackRestylesTheScreens() {
        Intent general = open(R.id.rGeneralSetting);
        GeneralSettings l = start(GeneralSettings.class, general);
        // The light colours are recorded first so the dark ones can be compared against them.
        int light = textColour(l, R.id.tGeneralThemeSubtitle);
        int lightWindow = windowColour(l);

        applyTheme(general, "Dark");
        assertEquals("Dark", ApplicationState.currentTheme);
        assertTrue(ApplicationState.IsThemeChanged);
        GeneralSettings g = start(GeneralSettings.class, general);
        assertEquals("Dark", ((TextView) g.findViewById(R.id.tGeneralThemeSubtitle)).getText().toString());
        int dark = textColour(g, R.id.tGeneralThemeSubtitle);
        assertFalse(light == dark);
        assertFalse(lightWindow == windowColour(g));
        // MainSettings uses the same dark text colour, so the theme reaches every screen.
        assertEquals(dark, textColour(Robolectric.setupActivity(MainSettings.class), R.id.tDefaultAppTitle));

        applyTheme(general, "Light");
        assertEquals("Light", ApplicationState.currentTheme);
        // Going back to Light restores the original text colour.
        assertEquals(light, textColour(start(GeneralSettings.class, general), R.id.tGeneralThemeSubtitle));
    }

    /** Picks a language in the general settings' language dialog; gives the layout direction of a screen opened then. */
    private static int chooseLanguage(Intent general, int row) {
        GeneralSettings g = start(GeneralSettings.class, general);
        // The language row must be visible for the tap to mean anything.
        assertTrue(g.findViewById(R.id.rGeneralLanguage).isShown());
        g.findViewById(R.id.rGeneralLanguage).performClick();
        ShadowDialog.getLatestDialog().findViewById(row).performClick();
        MainSettings screen = Robolectric.setupActivity(MainSettings.class);
        // A screen opened after the choice takes its direction from the new locale.
        return screen.getWindow().getDecorView().getLayoutDirection();
    }

    @Test
    public void languageChoiceSetsTheLocaleAndItsDirection() {
        Intent general = open(R.id.rGeneralSetting);
        // Arabic and Urdu lay out right to left and English left to right; the app's configuration
        // and the default Locale both follow the choice.
        assertEquals(View.LAYOUT_DIRECTION_RTL, chooseLanguage(general, R.id.rArabicLayout));
        assertEquals("ar", RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(View.LAYOUT_DIRECTION_RTL, chooseLanguage(general, R.id.rUrduLayout));
        assertEquals("ur", Locale.getDefault().getLanguage());
        assertEquals(View.LAYOUT_DIRECTION_LTR, chooseLanguage(general, R.id.rEnglishLayout));
        GeneralSettings g = start(GeneralSettings.class, general);
        assertEquals(g.getString(R.string.settings_general_language_en),
                ((TextView) g.findViewById(R.id.tGeneralLanguageSubtitle)).getText().toString());
    }
}
