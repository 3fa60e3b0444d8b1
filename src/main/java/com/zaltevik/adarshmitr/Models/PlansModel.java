package com.zaltevik.adarshmitr.Models;

/**
 * An SMS plan offered by main/eCommerce (Gson: pid, planName, planPrice, planDetails).
 */
public class PlansModel {
    private int pid;
    private String planName;
    private String planPrice;
    private String planDetails;

    public int getPid() {
        return pid;
    }

    public String getPlanName() {
        return planName;
    }

    public String getPlanPrice() {
        return planPrice;
    }

    public String getPlanDetails() {
        return planDetails;
    }
}
