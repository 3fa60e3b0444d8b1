package com.zaltevik.adarshmitr;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.TestServer;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * The start example: launches the app's launcher activity under Robolectric against the stand-in server, then
 * reads commands from standard input and prints the screen after each one. Not a test (run by ./start).
 *
 * Commands: tap ID [N] | type ID [N] TEXT | enter ID | pick ID ITEM | menu ID | scroll ID N | pull ID [N] |
 * swipe ID up|down | back | wait [MS] | shot FILE.png | grant | sms SENDER TEXT | answer FILE | cancel | open URL |
 * net on|off | quit
 * (ID = a view's or menu item's id name; N = which of several shown views with that id, from 0; for scroll, the
 * list item to bring into view or the pager page; pull = pull-to-refresh; swipe = a finger drag over the view)
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(StartExample.class).wasSuccessful() ? 0 : 1);
    }

    /** type ID [N] TEXT: N picks one of several shown views with that id (e.g. one caption field of a list). */
    private static void type(Driver d, String id, String rest) {
        Matcher m = Pattern.compile("(\\d+) (.*)").matcher(rest);
        if (m.matches() && d.isShown(id, 1)) {
            d.type(id, Integer.parseInt(m.group(1)), m.group(2));
        } else {
            d.type(id, rest);
        }
    }

    @Test
    public void run() throws Exception {
        TestServer.get();
        System.out.println("stand-in server: " + System.getProperty("adarshmitr.server"));
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, System.getProperty("adarshmitr.device", "phone1"));
        Driver d = new Driver();
        d.startLauncher();
        d.waitFor(300);
        System.out.print(d.describe());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            String[] w = line.split("\\s+", 3);
            try {
                switch (w[0]) {
                    case "tap": d.tap(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 0); break;
                    case "type": type(d, w[1], w.length > 2 ? w[2] : ""); break;
                    case "enter": d.enter(w[1]); break;
                    case "pick": d.pick(w[1], w[2]); break;
                    case "menu": d.menu(w[1]); break;
                    case "scroll": d.scroll(w[1], Integer.parseInt(w[2])); break;
                    case "pull": d.pull(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 0); break;
                    case "net": d.network(!"off".equals(w[1])); break;
                    case "swipe": d.swipe(w[1], !(w.length > 2 && w[2].equals("down"))); break;
                    case "back": d.back(); break;
                    case "wait": d.waitFor(w.length > 1 ? Long.parseLong(w[1]) : 1500); break;
                    case "shot": d.screenshot(new File(w[1])); System.out.println("saved " + w[1]); break;
                    case "grant": d.grantPermissions(); break;
                    case "sms": d.deliverSms(w[1], w.length > 2 ? w[2] : ""); break;
                    case "answer": d.answer(new File(w[1])); break;
                    case "cancel": d.answer(null); break;
                    case "open":
                        d.start(new Intent(Intent.ACTION_VIEW, Uri.parse(w[1])));
                        break;
                    case "quit": return;
                    default: System.out.println("unknown command " + w[0]);
                }
                d.waitFor(200);
            } catch (Exception | AssertionError e) {
                System.out.println("error: " + e);
            }
            System.out.print(d.describe());
        }
    }
}
