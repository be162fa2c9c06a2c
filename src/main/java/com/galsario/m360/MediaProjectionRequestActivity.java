/*
 * Asks the user for screen capture permission as soon as it is created and passes the resulting
 * MediaProjection to the bound AppService. If the service is not connected when the result
 * arrives, the result is kept and retried once in onResume before the activity finishes.
 */
package com.galsario.m360;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TargetApi(21)
public class MediaProjectionRequestActivity extends Activity {
    private static final int REQUEST_CODE_SCREEN_CAPTURE = 100;

    private final Logger logger = LoggerFactory.getLogger("ST-Streamer");
    private MediaProjectionManager projectionManager;
    private AppServiceConnector helper;
    private int savedResultCode;
    private Intent savedData;

    /**
     * Fails when the connector has no service yet or the manager returns no projection for this
     * result.
     */
    private boolean startProjection(int resultCode, Intent data) {
        AppService service = helper.getService();
        if (service == null) {
            return false;
        }

        MediaProjection mp = projectionManager.getMediaProjection(resultCode, data);
        if (mp == null) {
            return false;
        }

        service.setMediaProjection(mp);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        logger.trace("requestCode:{} resultCode:{}", requestCode, resultCode);

        if (requestCode != REQUEST_CODE_SCREEN_CAPTURE) {
            return;
        }

        // Finishes at once when the user declined or the projection was handed over; only an
        // accepted result that could not be used yet is kept.
        if (Activity.RESULT_OK != resultCode || startProjection(resultCode, data)) {
            finish();
            return;
        }

        // projection could not be started yet, retried in onResume
        savedResultCode = resultCode;
        savedData = data;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        helper = new AppServiceConnector(this);
        projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // The permission request starts immediately, so the result arrives through
        // onActivityResult with code 100.
        startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_CODE_SCREEN_CAPTURE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds here so the service connection does not outlive the activity.
        helper.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A saved result is retried once; the activity finishes whether or not the retry succeeds.
        if (savedData != null) {
            startProjection(savedResultCode, savedData);
            finish();
        }
    }
}
