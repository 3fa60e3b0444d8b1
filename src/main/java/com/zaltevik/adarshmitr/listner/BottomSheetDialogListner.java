package com.zaltevik.adarshmitr.listner;

/**
 * Listener a feed adapter can be given for its own-post bottom sheet.
 */
public interface BottomSheetDialogListner {
}
