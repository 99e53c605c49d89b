package attrs;

import com.minedor.reminderslite.R;

/**
 * The declare-styleable of ToolBarButton: index 0 is the icon, index 1 the title.
 */
public final class Styleable {
    public static final int[] ToolBarButton = R.styleable.ToolBarButton;
}
