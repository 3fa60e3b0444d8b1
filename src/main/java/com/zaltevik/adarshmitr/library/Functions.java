package com.zaltevik.adarshmitr.library;

import com.android.volley.VolleyError;

public class Functions {

    private static final String TAG = Functions.class.getSimpleName();

    /**
     * True when the request never reached the server (unreachable host, refused connection).
     */
    public static boolean ConError(VolleyError error) {
        String message = error.getMessage();
        return message != null && (message.contains("EHOSTUNREACH")
                || message.contains("unreachable")
                || message.contains("NoRouteToHost")
                || message.contains("refused")
                || message.contains("ConnectException"));
    }

    //region start, main screen and settings

    //endregion

    //region iyadat and taziyat feeds, cards and post detail

    //endregion

    //region posting an iyadat or taziyat notice

    /**
     * True when the field holds text (trimmed). Otherwise the field is marked with the message, focused, and the
     * message is toasted.
     */
    public static boolean textValidator(android.widget.EditText editText, String message) {
        if (editText.getText().toString().trim().length() > 0) {
            editText.setError(null);
            return true;
        }
        markError(editText, message);
        return false;
    }

    /**
     * True when the field holds a 10-digit mobile number (starting with 6-9); otherwise it shows the message as
     * textValidator does.
     */
    public static boolean contactValidator(android.widget.EditText editText, String message) {
        if (editText.getText().toString().trim().matches("[6-9][0-9]{9}")) {
            editText.setError(null);
            return true;
        }
        markError(editText, message);
        return false;
    }

    /**
     * True when the selected item is not the given text (a placeholder). Otherwise the message, if any, is toasted.
     */
    public static boolean spinnerValidator(android.widget.Spinner spinner, String value, String message) {
        if (!value.equals(String.valueOf(spinner.getSelectedItem())))
            return true;
        toastMessage(spinner.getContext(), message);
        return false;
    }

    /**
     * True only when the spinner shows the given item (e.g. "Other") and its free-text field is filled. With the
     * item selected and the field empty, the message is shown on the field; with another item it is false silently.
     */
    public static boolean spinnerValidator(android.widget.Spinner spinner, String value, android.widget.EditText other, String message) {
        if (!value.equals(String.valueOf(spinner.getSelectedItem())))
            return false;
        return textValidator(other, message);
    }

    /**
     * True only when the spinner shows the given item and the dependent spinner is past its placeholder (position 0).
     * With the item selected and the dependent at its placeholder, the message is toasted; with another item it is
     * false silently.
     */
    public static boolean spinnerValidator(android.widget.Spinner spinner, String value, android.widget.Spinner dependent, String message) {
        if (!value.equals(String.valueOf(spinner.getSelectedItem())))
            return false;
        if (dependent.getSelectedItemPosition() > 0)
            return true;
        toastMessage(spinner.getContext(), message);
        return false;
    }

    /**
     * Opens a date picker for target and writes the picked date as yyyy-MM-dd (the picker starts at the date already
     * in the field). future and past say whether dates after or before today may be picked. Back and taps outside do
     * not dismiss the picker; its Cancel button does.
     */
    public static void dateSelectorNoBack(final android.widget.EditText target, android.content.Context context, boolean future, boolean past) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        try {
            calendar.setTime(new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).parse(target.getText().toString().trim()));
        } catch (java.text.ParseException e) {
            // An empty or foreign text starts the picker at today.
        }
        android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(context, new android.app.DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(android.widget.DatePicker view, int year, int month, int dayOfMonth) {
                target.setText(String.format(java.util.Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth));
                target.setError(null);
            }
        }, calendar.get(java.util.Calendar.YEAR), calendar.get(java.util.Calendar.MONTH), calendar.get(java.util.Calendar.DAY_OF_MONTH));
        java.util.Calendar today = java.util.Calendar.getInstance();
        if (!future)
            dialog.getDatePicker().setMaxDate(today.getTimeInMillis());
        if (!past) {
            today.set(java.util.Calendar.HOUR_OF_DAY, 0);
            today.set(java.util.Calendar.MINUTE, 0);
            today.set(java.util.Calendar.SECOND, 0);
            today.set(java.util.Calendar.MILLISECOND, 0);
            dialog.getDatePicker().setMinDate(today.getTimeInMillis());
        }
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Opens a 24-hour time picker for target and writes the picked time as HH:mm; dismissed like dateSelectorNoBack.
     */
    public static void timeSelectorNoBack(final android.widget.EditText target, android.content.Context context) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        try {
            calendar.setTime(new java.text.SimpleDateFormat("HH:mm", java.util.Locale.US).parse(target.getText().toString().trim()));
        } catch (java.text.ParseException e) {
            // An empty or foreign text starts the picker at the current time.
        }
        android.app.TimePickerDialog dialog = new android.app.TimePickerDialog(context, new android.app.TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(android.widget.TimePicker view, int hourOfDay, int minute) {
                target.setText(String.format(java.util.Locale.US, "%02d:%02d", hourOfDay, minute));
                target.setError(null);
            }
        }, calendar.get(java.util.Calendar.HOUR_OF_DAY), calendar.get(java.util.Calendar.MINUTE), true);
        dialog.setCancelable(false);
        dialog.show();
    }

    private static void markError(android.widget.EditText editText, String message) {
        editText.setError(message);
        editText.requestFocus();
        toastMessage(editText.getContext(), message);
    }

    private static void toastMessage(android.content.Context context, String message) {
        if (message != null && message.length() > 0)
            android.widget.Toast.makeText(context.getApplicationContext(), message, android.widget.Toast.LENGTH_LONG).show();
    }

    //endregion

    //region rifaqat, profile and search

    //endregion

    //region media feed and detail

    //endregion

    //region adding media

    //endregion
}
