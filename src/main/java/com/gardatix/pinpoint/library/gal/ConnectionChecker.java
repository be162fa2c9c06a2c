package com.gardatix.pinpoint.library.gal;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/**
 * Checks in the background that the ActiveSync server answers and provisions the device, then
 * tells the callback on the main thread.
 */
public class ConnectionChecker extends AsyncTask<ActiveSyncManager, Void, Void> {
    public static final int SSL_PEER_UNVERIFIED = -101;
    public static final int UNKNOWN_HOST = -102;
    public static final int TIMED_OUT = -103;
    private static final int PROVISION_SUCCESS = 1;

    private final TaskCompleteCallback mCallback;
    private int mStatusCode;
    private int mRequestStatus;
    private String mError;

    public ConnectionChecker(TaskCompleteCallback callback) {
        mCallback = callback;
    }

    @Override
    protected Void doInBackground(ActiveSyncManager... managers) {
        try {
            mStatusCode = managers[0].getExchangeServerVersion();
            if (mStatusCode == HttpURLConnection.HTTP_OK) {
                mRequestStatus = managers[0].provisionDevice();
            }
        } catch (SSLException e) {
            fail(SSL_PEER_UNVERIFIED, e);
        } catch (UnknownHostException e) {
            fail(UNKNOWN_HOST, e);
        } catch (SocketTimeoutException e) {
            fail(TIMED_OUT, e);
        } catch (IOException | RuntimeException e) {
            fail(0, e);
        }
        return null;
    }

    private void fail(int statusCode, Exception e) {
        mStatusCode = statusCode;
        mError = e.getMessage();
    }

    @Override
    protected void onPostExecute(Void result) {
        boolean success = mStatusCode == HttpURLConnection.HTTP_OK && mRequestStatus == PROVISION_SUCCESS;
        mCallback.taskComplete(success, mStatusCode, mRequestStatus, mError);
    }
}
