package com.zaltevik.adarshmitr.listner;

/**
 * Hears whether the server deleted an item.
 */
public interface OnDeleteListner {

    void onResponse(boolean response);
}
