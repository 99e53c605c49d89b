package f1;

import com.minedor.reminderslite.R;

// View tag id under which the saved state registry owner is stored.
public abstract class a_2 {
    /**
     * Aliases the generated id so callers need not reference the app's R class.
     */
    public static final int view_tree_saved_state_registry_owner =
            R.id.view_tree_saved_state_registry_owner;
}
