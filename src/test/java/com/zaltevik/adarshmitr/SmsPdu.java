package com.zaltevik.adarshmitr;

import java.io.ByteArrayOutputStream;

/**
 * Builds a GSM SMS-DELIVER PDU (as a phone's radio hands it to the SMS receiver) for a sender and a text of
 * the GSM 7-bit basic characters (letters, digits, space and common punctuation).
 */
final class SmsPdu {

    private SmsPdu() {
    }

    static byte[] deliver(String sender, String body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00); // no service centre address
        out.write(0x04); // SMS-DELIVER, no more messages
        if (sender.matches("\\+?\\d+")) {
            String digits = sender.replace("+", "");
            out.write(digits.length());
            out.write(sender.startsWith("+") ? 0x91 : 0x81);
            for (int i = 0; i < digits.length(); i += 2) {
                int lo = digits.charAt(i) - '0';
                int hi = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
                out.write((hi << 4) | lo);
            }
        } else {
            byte[] packed = pack(sender);
            out.write((sender.length() * 7 + 3) / 4); // useful semi-octets
            out.write(0xD0); // alphanumeric address
            out.write(packed, 0, packed.length);
        }
        out.write(0x00); // protocol identifier
        out.write(0x00); // GSM 7-bit default alphabet
        byte[] time = {0x62, 0x21, (byte) 0x81, 0x21, 0x43, 0x65, 0x00};
        out.write(time, 0, time.length);
        byte[] packed = pack(body);
        out.write(body.length());
        out.write(packed, 0, packed.length);
        return out.toByteArray();
    }

    private static byte[] pack(String text) {
        byte[] out = new byte[(text.length() * 7 + 7) / 8];
        int bit = 0;
        for (int i = 0; i < text.length(); i++) {
            int c = septet(text.charAt(i));
            for (int b = 0; b < 7; b++, bit++) {
                if ((c & (1 << b)) != 0) out[bit / 8] |= (byte) (1 << (bit % 8));
            }
        }
        return out;
    }

    private static int septet(char c) {
        if (c == '@') return 0x00;
        if (c == '_') return 0x11;
        if (c == '$') return 0x02;
        if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
                || " !\"#%&'()*+,-./:;<=>?".indexOf(c) >= 0 || c == '\n') {
            return c;
        }
        return '?';
    }
}
