package com.zaltevik.adarshmitr.listner;

/**
 * Progress of a library.FileDownloader; every call arrives on the main thread.
 */
public interface FileDownloadListner {

    void onPreExecute();

    void onProgress(int percent);

    void onPostExecute();

    /** The download was cancelled or failed; the partial file is already deleted. */
    void onCancelled();
}
