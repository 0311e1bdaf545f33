/*
 * Boots one activity under Robolectric the way a phone would present it, then reports what a
 * person would see. Permissions come from the manifest, and the default SMS package, the activity
 * class and its extras come from system properties. After setup, the main looper is advanced in
 * small steps with real sleeps between them, so both posted messages and background threads make
 * progress. Visible texts are then printed through Views.textViews, the decor view and any showing
 * dialog are rendered to PNG, and the latest toast is printed.
 */
package pk.branolia.texter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import pk.branolia.texter.devicestore.DeviceStore;

/**
 * Starts the app in Robolectric, as a person opening it would see it (README: the start command).
 * It registers the device-store stand-in, grants the manifest's permissions, makes the app the
 * default SMS app when -DdefaultSms=true, starts -Dactivity (default MainActivity) with the string
 * extras of -Dextras=key=value,..., prints the texts on screen and writes target/start.png (and
 * target/start-dialog.png when a dialog is showing). Left out of the plain test run (pom.xml).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceStore.register();
        // GET_PERMISSIONS fills requestedPermissions from the manifest; it is null when the
        // manifest requests none, hence the check.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            shadowOf(app).grantPermissions(info.requestedPermissions);
        }
        // A phone's shared storage is mounted (the backup screens need it).
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Boolean.getBoolean is true only when the property equals "true" ignoring case; an absent
        // or other value takes the else branch.
        if (Boolean.getBoolean("defaultSms")) {
            ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        } else {
            // Until the user picks this app, the phone's own messaging app is the default one.
            ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");
        }

        String name = System.getProperty("activity", "pk.branolia.texter.activity.MainActivity");
        Intent intent = new Intent(app, Class.forName(name));
        String extras = System.getProperty("extras", "");
        // For "-Dextras=a=1, b=2" the keys are trimmed and the values are not, giving a -> "1" and
        // b -> "2". A pair without '=' or starting with it (eq <= 0) is skipped, which includes
        // the single empty pair of the default. A value can never contain a comma.
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                intent.putExtra(pair.substring(0, eq).trim(), pair.substring(eq + 1));
            }
        }
        // setup runs create, start and resume and makes the window visible, so the decor view is
        // laid out with a size before it is drawn.
        @SuppressWarnings("unchecked")
        Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(name), intent).setup().get();
        // Lets posted work and background loads finish, as two seconds of a person looking would.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }

        System.out.println("== " + name + " (" + activity.getTitle() + ")");
        printTexts(activity.getWindow().getDecorView());
        write(activity.getWindow().getDecorView(), new File("target/start.png"));
        // getLatestDialog can return a dialog that was already dismissed, so only a showing one is
        // printed and drawn.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            printTexts(dialog.getWindow().getDecorView());
            write(dialog.getWindow().getDecorView(), new File("target/start-dialog.png"));
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void printTexts(View view) {
        for (TextView text : Views.textViews(view)) {
            // isShown is false when the view or any ancestor is not visible, so hidden and gone
            // texts are left out.
            if (text.isShown() && text.getText().length() > 0) {
                System.out.println(text.getText());
            }
        }
    }

    private static void write(View view, File file) throws Exception {
        // A view that was never laid out reports 0 width or height, which createBitmap rejects, so
        // each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The target folder is created when missing, and an existing file is overwritten.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("== screen: " + file.getAbsolutePath());
    }
}
