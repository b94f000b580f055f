package com.pelvoFen.diallerv5.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserValidationResponse implements Serializable {
    /**
     * A fixed UID keeps stored serialised instances readable after compatible field changes.
     */
    private static final long serialVersionUID = 4580671415884034793L;

    @Expose
    @SerializedName("alpha3")
    private String alpha3;

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("country")
    private String country;

    @Expose
    @SerializedName("pass")
    private String pass;

    @Expose
    @SerializedName("cur")
    private String cur;

    /**
     * Starts empty, so a response without the agentdata key leaves an empty list rather than null.
     */
    @Expose
    @SerializedName("agentdata")
    private List<AgentData> agentdata = new ArrayList<AgentData>();


    /**
     * @return the alpha3
     */
    public String getAlpha3() {
        return alpha3;
    }

    /**
     * @param alpha3 the alpha3 to set
     */
    public void setAlpha3(String alpha3) {
        this.alpha3 = alpha3;
    }

    /**
     * @return the cur
     */
    public String getCur() {
        return cur;
    }

    /**
     * @param cur the cur to set
     */
    public void setCur(String cur) {
        this.cur = cur;
    }

    /**
     * @return the status
     */
    public String getStatus() {
        return status;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * @return the country
     */
    public String getCountry() {
        return country;
    }

    /**
     * @param country the country to set
     */
    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * @return the pass
     */
    public String getPass() {
        return pass;
    }

    /**
     * @param pass the pass to set
     */
    public void setPass(String pass) {
        this.pass = pass;
    }


    public List<AgentData> getAgentdata() {
        return agentdata;
    }

    public void setAgentdata(List<AgentData> agentdata) {
        this.agentdata = agentdata;
    }

    @Override
    public String toString() {
        // Omits alpha3 and joins the parts with no separator, for example "status = okcountry =
        // ...".
        String temp = "";
        temp += "status = " + this.status;
        temp += "country = " + this.country;
        temp += "pass =" + this.pass;
        temp += "cur =" + this.cur;
        temp += "agentdata =" + this.agentdata;
        return temp;
    }

}
