/*
 * Test helpers that walk a view tree to collect or find text views, and that drive MainActivity's
 * drawer by an entry's label. tapDrawer depends on the layout: the content view's first child is
 * the drawer container, and that container's second child holds the entries.
 */
package pk.branolia.texter;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pk.branolia.texter.activity.MainActivity;

/** Test helper: the text views of a screen, and the main screen's drawer tapped as a user does. */
public final class Views {

    private Views() {
    }

    /** Every text view under root (root included), in layout order. */
    public static List<TextView> textViews(View root) {
        List<TextView> out = new ArrayList<>();
        // Depth-first and pre-order: a view comes before its children, and children follow their
        // index, so the order matches the layout tree.
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<TextView> out) {
        if (view instanceof TextView) {
            out.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The first text view under root whose text is text, or null. */
    public static View find(View root, String text) {
        // The text must match exactly and case-sensitively; hidden views are searched too, and the
        // first match in tree order wins.
        for (TextView view : textViews(root)) {
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        return null;
    }

    /** Opens the main screen's drawer and taps its entry with this label. */
    public static void tapDrawer(MainActivity main, String label) {
        main.openDrawer();
        View drawer = ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        ((View) find(((ViewGroup) drawer).getChildAt(1), label).getParent()).performClick();
        // idle runs the work the click posted, so the caller sees the chosen section.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
