// Stand-in for the kosalgeek GenAsync 1.2 library (com.kosalgeek.genasync12), written from the app's calls.
package com.kosalgeek.genasync12;

/** Receives the reply body of a {@link PostResponseAsyncTask} on the main thread. */
public interface AsyncResponse {
    void processFinish(String result);
}
