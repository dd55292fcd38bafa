/*
 * Checks whether a URL can really be fetched by downloading it on an AsyncTask thread and counting
 * the body bytes. testConnectivity starts the task and blocks for at most the given timeout. The
 * task calls readUrl up to the retry count, sleeping after each failure. readUrl succeeds only on
 * a 200 response with a non-empty body. The result is that byte count, or -1 on failure, on
 * cancellation, or when the caller's wait runs out.
 */
package com.obdavel.android.openwifinetworks;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

final class ConnectivityTestUtil {

    private ConnectivityTestUtil() {
    }

    @SuppressLint("NewApi")
    static final int testConnectivity(URL url, long timeout, int retries) throws InterruptedException,
    ExecutionException {
        // -1 stays the answer if the wait below times out. The task is not cancelled then and
        // keeps running.
        int result = -1;
        final ConnectivityTestAsyncTask task = new ConnectivityTestAsyncTask();
        final ConnectivityTestParams params = new ConnectivityTestParams(url, timeout, retries);
        // From Honeycomb on, execute() runs tasks one at a time, so the thread pool keeps this
        // check from queuing behind other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            task.execute(params);
        }
        try {
            // The caller waits only the timeout in total. Each attempt can use that timeout for
            // connecting and again for reading, plus a 2 s sleep, so the wait can end before later
            // retries finish.
            result = task.get(timeout, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            // ignore
        }
        return result;
    }

    private static class ConnectivityTestAsyncTask extends AsyncTask<ConnectivityTestParams, Void, Integer> {

        @Override
        protected Integer doInBackground(ConnectivityTestParams... connectivityTestParams) {
            Integer result = -1;
            final int retryCount = connectivityTestParams[0].getRetryCount();
            final int timeout = (int) connectivityTestParams[0].getTimeout();
            final URL url = connectivityTestParams[0].getUrl();

            int count = 0;
            int totalBytesRead;
            // With retryCount 3 and every attempt failing: fail, sleep, count 1; fail, sleep, 2;
            // fail, sleep, 3, and the loop ends. A sleep follows even the last failure.
            while (count < retryCount) {
                if (isCancelled()) {
                    return result;
                } else {
                    totalBytesRead = readUrl(timeout, url);
                    if (totalBytesRead > -1) {
                        result = totalBytesRead;
                        break;
                    } else {
                        try {
                            Thread.sleep(Constants.CONNECTIVITY_TEST_SLEEP_INTERVAL);
                            count++;
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
            }

            return result;
        }

        @SuppressWarnings("resource")
        private int readUrl(int timeout, URL url) {
            Log.d(ConnectivityTestUtil.class.getName(), ".readUrl(): u=" + url);
            int totalBytesRead = 0;
            int responseCode = 0;
            HttpURLConnection conn = null;
            InputStream inputStream = null;
            try {
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("User-Agent",
                        "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/39.5.2171.95 Safari/537.36");
                conn.setConnectTimeout(timeout);
                conn.setReadTimeout(timeout);
                inputStream = conn.getInputStream();
                while (true) {
                    // The bytes go into a shared static buffer whose contents are never read, so
                    // concurrent tasks overwriting it does not matter; only the counts are kept.
                    int bytesRead = inputStream.read(CONNECTIVITY_BUF);
                    if (bytesRead == -1) {
                        Log.d(ConnectivityTestUtil.class.getName(), ".readUrl(): u=" + url + " responseCode="
                                + conn.getResponseCode() + " totalBytesRead=" + totalBytesRead);
                        // The response code is read only after reaching the end of the stream. A
                        // cancel or an IOException leaves it at 0, which forces -1 below.
                        responseCode = conn.getResponseCode();
                        break;
                    } else if (isCancelled()) {
                        totalBytesRead = -1;
                        break;
                    } else {
                        totalBytesRead += bytesRead;
                    }
                }
            } catch (IOException e) {
                Log.d(ConnectivityTestUtil.class.getName(), ".readUrl(): u=" + url + " e=" + e);
                totalBytesRead = -1;
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        // do nothing
                    }
                }
                if (conn != null) {
                    try {
                        conn.disconnect();
                    } catch (Exception e) {
                        // do nothing
                    }
                }
            }
            // A 200 response with 512 body bytes returns 512. An empty 200 or any other code
            // returns -1, which doInBackground counts as a failed attempt.
            return responseCode == 200 && totalBytesRead != 0 ? totalBytesRead : -1;
        }

    }

    private static class ConnectivityTestParams {

        private URL url;
        private long timeout;
        private int retryCount;

        ConnectivityTestParams(URL url, long timeout, int retryCount) {
            this.url = url;
            this.timeout = timeout;
            this.retryCount = retryCount;
        }

        URL getUrl() {
            return url;
        }

        long getTimeout() {
            return timeout;
        }

        int getRetryCount() {
            return retryCount;
        }

    }

    private static final byte[] CONNECTIVITY_BUF = new byte[1024];

}
