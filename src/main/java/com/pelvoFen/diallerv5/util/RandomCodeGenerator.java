package com.pelvoFen.diallerv5.util;

import java.security.SecureRandom;
import java.util.Locale;

/** The verification code sent by SMS. */
public class RandomCodeGenerator {

    public static String generateRandomNumber() {
        return String.format(Locale.US, "%04d", new SecureRandom().nextInt(10000));
    }
}
