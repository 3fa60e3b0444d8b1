package stubserver;

/**
 * The code the stand-in server last "sent by SMS" (it prints it as "OTP <mobile> <code>"), as the phone with that
 * number would receive it. purpose: "login" or "register".
 */
public final class SentOtp {

    private SentOtp() {
    }

    public static String to(String purpose, String mobile) {
        synchronized (TestServer.get().store) {
            return AuthApi.OTPS.get(purpose + ":" + mobile);
        }
    }
}
