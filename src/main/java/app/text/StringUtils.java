/*
 * Wraps small StringBuilder and EditText steps. The builder methods append to the builder they are
 * given, so that builder keeps the added text after the call.
 */
package app.text;

import android.util.Log;
import android.widget.EditText;

public class StringUtils {
    public static StringBuilder newBuilder(String s) {
        return new StringBuilder(s);
    }

    public static StringBuilder formatMessage(String s) {
        return newBuilder(s);
    }

    public static String appendToString(StringBuilder sb, int value, String suffix) {
        // Example: a builder holding "n=", value 5 and suffix "s" returns "n=5s".
        return sb.append(value).append(suffix).toString();
    }

    public static String joinParts(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    public static void logException(Throwable e, StringBuilder sb, String tag) {
        // A null exception message is appended as the text "null".
        Log.e(tag, sb.append(e.getMessage()).toString());
    }

    public static String getText(EditText edit) {
        return edit.getText().toString();
    }

    public static String getTrimmedText(EditText edit) {
        // Drops leading and trailing whitespace; a field of only blanks gives an empty string.
        return edit.getText().toString().trim();
    }
}
