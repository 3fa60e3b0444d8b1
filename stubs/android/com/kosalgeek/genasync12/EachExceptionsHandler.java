// Stand-in for the kosalgeek GenAsync 1.2 library (com.kosalgeek.genasync12), written from the app's calls.
package com.kosalgeek.genasync12;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

/** Gets the exception a {@link PostResponseAsyncTask} met, by its kind, on the main thread. */
public interface EachExceptionsHandler {
    void handleIOException(IOException e);

    void handleMalformedURLException(MalformedURLException e);

    void handleProtocolException(ProtocolException e);

    void handleUnsupportedEncodingException(UnsupportedEncodingException e);
}
