/*
 * Checks input formats; null never passes a format check.
 */
package app.util;

import android.text.TextUtils;
import android.util.Patterns;

public class InputValidator {
    public static boolean isPhoneNumber(String s) {
        // The whole string must be 11 digits: 1, then 3-9, then nine more. 13812345678 passes;
        // 12812345678 fails.
        return s != null && s.matches("1[3-9]\\d{9}");
    }

    public static boolean isEmail(String s) {
        return s != null && Patterns.EMAIL_ADDRESS.matcher(s).matches();
    }

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }
}
