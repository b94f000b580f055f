/*
 * Carries one result of an international lookup: the country and operator with their ids, the
 * destination number and currency, a maximum amount, parallel lists of products and their retail
 * and wholesale prices, an authentication key, and an error code with its text. Every value is
 * kept as a string or list of strings, so no numeric check or parsing happens here. The
 * constructor sets every field at once; the setters allow later changes one by one.
 */
package com.pelvoFen.diallerv5.model;

import java.util.List;

public class InternationalListDao {

    private String maxAmount;
    private String country;
    private String countryid;
    private String operator;
    private String operatorid;
    private String destinationMsisdn;
    private String destinationCurrency;
    /**
     * The three lists start as null and stay so unless the constructor or a setter gives one, so
     * readers must handle null.
     */
    private List<String> productList = null;
    private List<String> retailPriceList = null;
    private List<String> wholesalePriceList = null;
    private String authenticationKey;
    /**
     * An error code and text travel in the same object as the product data, so one instance can
     * describe either a result or a failure.
     */
    private String errorCode;
    private String errorTxt;



    /**
     * Stores the given lists by reference; changes a caller makes to them later show through the
     * getters.
     */
    public InternationalListDao(String maxAmount, String country, String countryid, String operator, String operatorid,
                             String destinationMsisdn, String destinationCurrency, List<String> productList,
                             List<String> retailPriceList, List<String> wholesalePriceList, String authenticationKey,
                             String errorCode, String errorTxt) {
        this.maxAmount = maxAmount;
        this.country = country;
        this.countryid = countryid;
        this.operator = operator;
        this.operatorid = operatorid;
        this.destinationMsisdn = destinationMsisdn;
        this.destinationCurrency = destinationCurrency;
        this.productList = productList;
        this.retailPriceList = retailPriceList;
        this.wholesalePriceList = wholesalePriceList;
        this.authenticationKey = authenticationKey;
        this.errorCode = errorCode;
        this.errorTxt = errorTxt;
    }

    public String getMaxAmount() {
        return maxAmount;
    }

    public void setMaxAmount(String maxAmount) {
        this.maxAmount = maxAmount;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryid() {
        return countryid;
    }

    public void setCountryid(String countryid) {
        this.countryid = countryid;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getOperatorid() {
        return operatorid;
    }

    public void setOperatorid(String operatorid) {
        this.operatorid = operatorid;
    }

    public String getDestinationMsisdn() {
        return destinationMsisdn;
    }

    public void setDestinationMsisdn(String destinationMsisdn) {
        this.destinationMsisdn = destinationMsisdn;
    }

    public String getDestinationCurrency() {
        return destinationCurrency;
    }

    public void setDestinationCurrency(String destinationCurrency) {
        this.destinationCurrency = destinationCurrency;
    }

    /**
     * Returns the stored list itself, not a copy, so edits by the caller change this object's
     * state.
     */
    public List<String> getProductList() {
        return productList;
    }

    public void setProductList(List<String> productList) {
        this.productList = productList;
    }

    public List<String> getRetailPriceList() {
        return retailPriceList;
    }

    public void setRetailPriceList(List<String> retailPriceList) {
        this.retailPriceList = retailPriceList;
    }

    public List<String> getWholesalePriceList() {
        return wholesalePriceList;
    }

    public void setWholesalePriceList(List<String> wholesalePriceList) {
        this.wholesalePriceList = wholesalePriceList;
    }

    public String getAuthenticationKey() {
        return authenticationKey;
    }

    public void setAuthenticationKey(String authenticationKey) {
        this.authenticationKey = authenticationKey;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorTxt() {
        return errorTxt;
    }

    public void setErrorTxt(String errorTxt) {
        this.errorTxt = errorTxt;
    }
}
