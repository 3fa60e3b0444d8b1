package com.zaltevik.adarshmitr.AppUpdater.enums;

/**
 * How AppUpdater offers a new version.
 */
public enum Display {
    DIALOG
}
