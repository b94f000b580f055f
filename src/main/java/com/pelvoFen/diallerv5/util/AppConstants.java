package com.pelvoFen.diallerv5.util;

import com.pelvoFen.diallerv5.model.AllContactsData;

import java.util.ArrayList;

public class AppConstants {

    /** The device contacts, as MainActivity last loaded them. */
    public static ArrayList<AllContactsData> contactData = new ArrayList<>();
}
