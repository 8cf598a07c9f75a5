package com.dalsavo.timer.util;

import android.text.TextUtils;

/**
 * This class provides methods to parse string to integer safely.
 */
public class IntParser {

    /**
     * Parses the string argument as a signed decimal integer. If it could not parse the string, it
     * will return zero.
     *
     * @param integerInString the string to be parsed
     * @return the parsed integer, 0 if error occurred
     */
    public static int parseIntSafely(String integerInString) {
        int result = 0;
        // null and "" give 0 without an exception. So do "12a", " 5" and values outside the int
        // range, so 0 cannot tell a failure from "0".
        if (!TextUtils.isEmpty(integerInString)) {
            try {
                result = Integer.parseInt(integerInString);
            } catch (NumberFormatException e) {
            }
        }
        return result;
    }
}
