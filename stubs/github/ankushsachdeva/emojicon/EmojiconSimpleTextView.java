// Stand-in for EmojiconSimpleTextView of the emojicon library (github.ankushsachdeva.emojicon), which is not
// served: a TextView; emoji in its text are drawn by the system font.
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiconSimpleTextView extends TextView {

    public EmojiconSimpleTextView(Context context) {
        super(context);
    }

    public EmojiconSimpleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiconSimpleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
