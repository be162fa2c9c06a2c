package com.galsario.m360;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.galsario.m360.service.AirplayBean;
import com.galsario.m360.service.IM360MirrorAssistCallback;
import com.galsario.m360.service.IM360ServiceConst;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import preference.AppPreferences;

/**
 * Mirror assist: finds the receiver that a code names, either typed by the user (the receiver's
 * address) or read from the receiver's QR code (its bonjour parameters as JSON, or its address),
 * and reports it to the client's callback.
 */
public class AssistManager {
    private final Logger log = LoggerFactory.getLogger("ST-M360");
    private final AppService service;
    private IM360MirrorAssistCallback callback;
    private String token;

    public AssistManager(AppService service) {
        this.service = service;
    }

    /** This device's assist token, the identity it asks with. */
    public void setToken(String token) {
        this.token = token;
    }

    public void setCallback(IM360MirrorAssistCallback callback) {
        this.callback = callback;
    }

    public void handleQrCode(Context context, String text) {
        if (text != null && text.trim().startsWith("{")) {
            try {
                report(BonjourJson.parse(text).toAirplayBean());
                return;
            } catch (JSONException e) {
                log.warn("Failed to parse QR code", e);
            }
        }
        requestAssistToken(context, text);
    }

    public void requestAssistToken(final Context context, final String code) {
        log.trace("code:{} token:{}", code, token);
        if (TextUtils.isEmpty(code)) {
            report(null);
            return;
        }
        final String name = new AppPreferences(context).getName();
        new Thread(new Runnable() {
            @Override
            public void run() {
                report(new DeviceProbe(null).probeAt(code.trim(), name, 47000));
            }
        }, "Assist").start();
    }

    private void report(AirplayBean bean) {
        IM360MirrorAssistCallback cb = callback;
        if (cb == null) {
            return;
        }
        try {
            cb.onResult(bean != null ? IM360ServiceConst.ServerListener.ERR_NONE
                    : IM360ServiceConst.ServerListener.ERR_CONNECT_FAILED, bean);
        } catch (RemoteException e) {
            log.warn("Failed to report assist result", e);
        }
    }
}
