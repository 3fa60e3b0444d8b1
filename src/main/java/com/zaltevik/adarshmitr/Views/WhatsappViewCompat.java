package com.zaltevik.adarshmitr.Views;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

/**
 * WhatsApp-style text formatting: *bold*, _italic_ and ~strike~. The marker characters are
 * removed and the text between them is styled; spans the text already has (links, HTML styles)
 * are kept.
 */
public class WhatsappViewCompat {

    private WhatsappViewCompat() {
    }

    public static void applyFormatting(TextView textView) {
        SpannableStringBuilder text = new SpannableStringBuilder(textView.getText());
        format(text, '*');
        format(text, '_');
        format(text, '~');
        textView.setText(text);
    }

    /**
     * A pair of markers counts when the opening one does not follow a letter or digit and is
     * followed by a non-space, the closing one follows a non-space and is not followed by a letter
     * or digit, and both are on the same line.
     */
    private static void format(SpannableStringBuilder text, char marker) {
        int start = 0;
        while (start < text.length()) {
            int open = indexOf(text, marker, start);
            if (open < 0 || open + 1 >= text.length()) {
                return;
            }
            if ((open > 0 && Character.isLetterOrDigit(text.charAt(open - 1))) || Character.isWhitespace(text.charAt(open + 1))) {
                start = open + 1;
                continue;
            }
            int close = -1;
            for (int i = open + 2; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c == '\n') {
                    break;
                }
                if (c == marker && !Character.isWhitespace(text.charAt(i - 1))
                        && (i + 1 == text.length() || !Character.isLetterOrDigit(text.charAt(i + 1)))) {
                    close = i;
                    break;
                }
            }
            if (close < 0) {
                start = open + 1;
                continue;
            }
            text.setSpan(span(marker), open + 1, close, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.delete(close, close + 1);
            text.delete(open, open + 1);
            start = close - 1;
        }
    }

    private static int indexOf(CharSequence text, char c, int from) {
        for (int i = from; i < text.length(); i++) {
            if (text.charAt(i) == c) {
                return i;
            }
        }
        return -1;
    }

    private static Object span(char marker) {
        switch (marker) {
            case '*':
                return new StyleSpan(Typeface.BOLD);
            case '_':
                return new StyleSpan(Typeface.ITALIC);
            default:
                return new StrikethroughSpan();
        }
    }
}
