/*
 * A themed Dialog subclass whose title and message views are static, so every instance shares
 * them, plus a small holder that carries a Context.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

public class CodeDialog extends Dialog
{
    public static TextView titleView;
    public static TextView messageView;

    public CodeDialog(Context context, int theme) { super(context, theme); }

    /**
     * 上下文
     */
    public static class ContextHolder {
        public Context context;
        public ContextHolder(Context context) { this.context = context; }
    }
}
