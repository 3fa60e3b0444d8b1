package com.zaltevik.adarshmitr;

import static org.junit.Assert.assertEquals;

import com.zaltevik.adarshmitr.App.AppController;
import com.zaltevik.adarshmitr.library.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;


@RunWith(AppTestRunner.class)
public class SmokeTest {
    @Test
    public void appStarts() throws Exception {
        com.squareup.picasso.Picasso.get();
        assertEquals("en_US", new SessionManager(AppController.getInstance()).getLanguage());
        assertEquals(stubserver.TestServer.get().baseUrl(), com.zaltevik.adarshmitr.Config.AppConfig.mainServer);
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(com.zaltevik.adarshmitr.Config.AppConfig.mainServer + "nothing").openConnection();
        assertEquals(404, c.getResponseCode());
    }
}
