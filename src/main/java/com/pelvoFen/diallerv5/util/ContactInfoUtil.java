package com.pelvoFen.diallerv5.util;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class ContactInfoUtil {

    /** The national number of an international "+digits" number; "" when it is not a valid number. */
    public static String getNationalPhoneNumber(String internationalNumber) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            Phonenumber.PhoneNumber number = util.parse(internationalNumber, null);
            return util.isValidNumber(number) ? util.getNationalSignificantNumber(number) : "";
        } catch (NumberParseException e) {
            return "";
        }
    }
}
