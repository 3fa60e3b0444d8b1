package com.zaltevik.adarshmitr.Models;

/**
 * One subscription of the user from subscription/getSubscription (Gson: sid, planName, planPrice,
 * startDate, endDate, daysLeft, status).
 */
public class SubscriptionModel {
    private int sid;
    private String planName;
    private String planPrice;
    private String startDate;
    private String endDate;
    private String daysLeft;
    private String status;

    public int getSid() {
        return sid;
    }

    public String getPlanName() {
        return planName;
    }

    public String getPlanPrice() {
        return planPrice;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getDaysLeft() {
        return daysLeft;
    }

    public String getStatus() {
        return status;
    }
}
