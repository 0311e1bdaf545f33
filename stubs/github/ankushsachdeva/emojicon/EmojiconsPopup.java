// Stand-in for EmojiconsPopup of the emojicon library (github.ankushsachdeva.emojicon), which is not
// served: a popup window over the soft keyboard with a grid of emoji and a backspace key. It watches
// the root view's layout to tell when the soft keyboard opens or closes, takes the keyboard's
// height, and can wait for the keyboard to open before it shows (showAtBottomPending).
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import github.ankushsachdeva.emojicon.emoji.Emojicon;

public class EmojiconsPopup extends PopupWindow {

    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }

    public interface OnSoftKeyboardOpenCloseListener {
        void onKeyboardOpen(int keyBoardHeight);

        void onKeyboardClose();
    }

    /** The emoji the grid offers, as Unicode code points. */
    private static final int[] EMOJI_CODE_POINTS = {
            0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F605, 0x1F606, 0x1F609,
            0x1F60A, 0x1F60B, 0x1F60D, 0x1F618, 0x1F61C, 0x1F60E, 0x1F60F, 0x1F610,
            0x1F612, 0x1F614, 0x1F622, 0x1F62D, 0x1F620, 0x1F621, 0x1F631, 0x1F634,
            0x1F637, 0x1F642, 0x1F644, 0x1F914, 0x1F917, 0x1F44D, 0x1F44E, 0x1F44C,
            0x1F44F, 0x1F64F, 0x1F44B, 0x1F4AA, 0x2764, 0x1F494, 0x1F389, 0x1F382,
            0x1F381, 0x2B50, 0x1F525, 0x1F4AF, 0x2600, 0x1F319, 0x2615, 0x1F339 };

    private final View rootView;
    private final Context context;
    private final EmojiconGridView grid;
    private OnEmojiconBackspaceClickedListener onEmojiconBackspaceClickedListener;
    private OnSoftKeyboardOpenCloseListener onSoftKeyboardOpenCloseListener;
    private boolean isOpened;
    private boolean pendingOpen;
    private boolean dialogActivity;

    /**
     * rootView is the topmost view of the screen, whose layout shows the soft keyboard's height.
     * Emoji are always drawn by the system font, so useSystemDefault changes nothing here.
     */
    public EmojiconsPopup(View rootView, Context context, boolean useSystemDefault, int backgroundColor) {
        super(context);
        this.rootView = rootView;
        this.context = context;

        Emojicon[] emojicons = new Emojicon[EMOJI_CODE_POINTS.length];
        for (int i = 0; i < emojicons.length; i++) {
            emojicons[i] = Emojicon.fromCodePoint(EMOJI_CODE_POINTS[i]);
        }
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(backgroundColor);
        grid = new EmojiconGridView(context, emojicons);
        content.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        TextView backspace = new TextView(context);
        backspace.setText("\u232B");
        backspace.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        backspace.setTextColor(Color.GRAY);
        backspace.setGravity(Gravity.CENTER);
        backspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onEmojiconBackspaceClickedListener != null) {
                    onEmojiconBackspaceClickedListener.onEmojiconBackspaceClicked(v);
                }
            }
        });
        LinearLayout.LayoutParams backspaceParams = new LinearLayout.LayoutParams(dp(64), dp(48));
        backspaceParams.gravity = Gravity.END;
        content.addView(backspace, backspaceParams);
        setContentView(content);
        setBackgroundDrawable(new ColorDrawable(backgroundColor));
        // Until the keyboard has been seen, the popup takes a usual keyboard's height.
        setSize(ViewGroup.LayoutParams.MATCH_PARENT, dp(250));
    }

    /** Follows the soft keyboard in an activity that fills the screen. */
    public void setSizeForSoftKeyboard() {
        dialogActivity = false;
        watchKeyboard();
    }

    /** Follows the soft keyboard in an activity shown as a dialog (smaller than the screen). */
    public void setSizeForSoftKeyboardDialogActivity() {
        dialogActivity = true;
        watchKeyboard();
    }

    public void setSize(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    public boolean isKeyBoardOpen() {
        return isOpened;
    }

    /** Shows the popup at the bottom of the root view's window, over the keyboard. */
    public void showAtBottom() {
        showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    /** Shows the popup now if the keyboard is open, else as soon as it opens. */
    public void showAtBottomPending() {
        if (isKeyBoardOpen()) {
            showAtBottom();
        } else {
            pendingOpen = true;
        }
    }

    public void setOnEmojiconClickedListener(EmojiconGridView.OnEmojiconClickedListener listener) {
        grid.setOnEmojiconClickedListener(listener);
    }

    public void setOnEmojiconBackspaceClickedListener(OnEmojiconBackspaceClickedListener listener) {
        onEmojiconBackspaceClickedListener = listener;
    }

    public void setOnSoftKeyboardOpenCloseListener(OnSoftKeyboardOpenCloseListener listener) {
        onSoftKeyboardOpenCloseListener = listener;
    }

    /**
     * On each layout of the root view, the part of the screen below the visible window frame is
     * taken as the soft keyboard when it is taller than 100dp.
     */
    private void watchKeyboard() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                rootView.getWindowVisibleDisplayFrame(visible);
                int screenHeight = dialogActivity ? context.getResources().getDisplayMetrics().heightPixels
                        : rootView.getRootView().getHeight();
                int keyBoardHeight = screenHeight - visible.bottom;
                if (keyBoardHeight > dp(100)) {
                    setSize(ViewGroup.LayoutParams.MATCH_PARENT, keyBoardHeight);
                    if (!isOpened && onSoftKeyboardOpenCloseListener != null) {
                        onSoftKeyboardOpenCloseListener.onKeyboardOpen(keyBoardHeight);
                    }
                    isOpened = true;
                    if (pendingOpen) {
                        showAtBottom();
                        pendingOpen = false;
                    }
                } else {
                    if (isOpened && onSoftKeyboardOpenCloseListener != null) {
                        onSoftKeyboardOpenCloseListener.onKeyboardClose();
                    }
                    isOpened = false;
                }
            }
        });
    }

    private int dp(int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
