/*
 * Plain holder for a country's name, dialing prefix, code and id, set once through the constructor
 * and changed only by setters.
 */
package com.pelvoFen.diallerv5.model;

public class CountryInfo {

    private String countryName;
    private String countryPrefix;
    private String countryCode;
    private String countryId;

    /**
     * Arguments come in the order id, prefix, name, code, which is not the field order, so callers
     * must pass them positionally in that order.
     */
    public CountryInfo(String countryId, String countryPrefix, String countryName,  String countryCode) {
        this.countryPrefix = countryPrefix;
        this.countryName = countryName;
        this.countryCode = countryCode;
        this.countryId = countryId;
    }

    public String getCountryPrefix() {
        return countryPrefix;
    }

    public String getCountryName() { return countryName;  }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryPrefix(String countryPrefix) {
        this.countryPrefix = countryPrefix;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
