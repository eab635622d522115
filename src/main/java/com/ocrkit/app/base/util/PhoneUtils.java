package com.ocrkit.app.base.util;

import java.util.regex.Pattern;

public final class PhoneUtils {

    /** A mainland China mobile number: 11 digits, starting 13 to 19. */
    private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");

    private PhoneUtils() {
    }

    public static boolean isMobileNumber(String number) {
        return number != null && MOBILE.matcher(number).matches();
    }
}
