package com.zaltevik.adarshmitr.MultipartUtility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * A multipart/form-data POST over HttpURLConnection: header fields, text fields and files are added in
 * order, and finish() sends the closing boundary and returns the server's reply body.
 */
public class MultipartUtility {

    private static final String LINE_FEED = "\r\n";

    private final String boundary;
    private final String charset;
    private final HttpURLConnection httpConn;
    private OutputStream outputStream;

    public MultipartUtility(String requestURL, String charset) throws IOException {
        this.charset = charset;
        boundary = "----MultipartBoundary" + System.currentTimeMillis();

        httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestMethod("POST");
        httpConn.setConnectTimeout(15000);
        httpConn.setReadTimeout(60000);
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
    }

    /** Adds a request header; only before the first field or file. */
    public void addHeaderField(String name, String value) {
        httpConn.setRequestProperty(name, value);
    }

    public void addFormField(String name, String value) throws IOException {
        write("--" + boundary + LINE_FEED
                + "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_FEED
                + "Content-Type: text/plain; charset=" + charset + LINE_FEED
                + LINE_FEED
                + value + LINE_FEED);
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        String contentType = URLConnection.guessContentTypeFromName(fileName);
        write("--" + boundary + LINE_FEED
                + "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"" + LINE_FEED
                + "Content-Type: " + (contentType != null ? contentType : "application/octet-stream") + LINE_FEED
                + "Content-Transfer-Encoding: binary" + LINE_FEED
                + LINE_FEED);
        InputStream inputStream = new FileInputStream(uploadFile);
        try {
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        } finally {
            inputStream.close();
        }
        write(LINE_FEED);
    }

    /**
     * Ends the request and reads the reply.
     *
     * @return the reply body
     * @throws IOException when the request fails or the server answers with an error status
     */
    public String finish() throws IOException {
        write("--" + boundary + "--" + LINE_FEED);
        outputStream.flush();
        outputStream.close();

        try {
            int status = httpConn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("Server returned non-OK status: " + status);
            }
            InputStream in = httpConn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                reply.write(buffer, 0, n);
            }
            in.close();
            return reply.toString(charset);
        } finally {
            httpConn.disconnect();
        }
    }

    private void write(String text) throws IOException {
        if (outputStream == null)
            outputStream = httpConn.getOutputStream();
        outputStream.write(text.getBytes(charset));
    }
}
