// Stand-in for the multimager image picker library (com.multimager), written from the app's calls.
package com.multimager.utils;

import java.io.Serializable;

/** Settings of the picker, passed to GalleryActivity as the "PARAMS" extra. */
public class Params implements Serializable {
    private static final long serialVersionUID = 1L;

    private int captureLimit = 10;
    private int pickerLimit = 10;
    private int toolbarColor;
    private int actionButtonColor;
    private int buttonTextColor;
    private int caption;

    public int getCaptureLimit() {
        return captureLimit;
    }

    public void setCaptureLimit(int captureLimit) {
        this.captureLimit = captureLimit;
    }

    public int getPickerLimit() {
        return pickerLimit;
    }

    public void setPickerLimit(int pickerLimit) {
        this.pickerLimit = pickerLimit;
    }

    public int getToolbarColor() {
        return toolbarColor;
    }

    public void setToolbarColor(int toolbarColor) {
        this.toolbarColor = toolbarColor;
    }

    public int getActionButtonColor() {
        return actionButtonColor;
    }

    public void setActionButtonColor(int actionButtonColor) {
        this.actionButtonColor = actionButtonColor;
    }

    public int getButtonTextColor() {
        return buttonTextColor;
    }

    public void setButtonTextColor(int buttonTextColor) {
        this.buttonTextColor = buttonTextColor;
    }

    /** 1 shows a caption field under each image in GalleryImagesAdapter, 0 does not. */
    public int getCaption() {
        return caption;
    }

    public void setCaption(int caption) {
        this.caption = caption;
    }
}
