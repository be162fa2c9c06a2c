package com.galsario.m360;

import com.galsario.m360.service.AirplayBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A receiver's bonjour parameters as JSON, as its /probe reply carries them (the same form as
 * the message channel's "bonjour_param"): name, device_id, version, product_id, product_name and
 * the ports of its bj_airplay and bj_raop services.
 */
public class BonjourJson {
    private final JSONObject root;

    private BonjourJson(JSONObject root) {
        this.root = root;
    }

    public static BonjourJson parse(String json) throws JSONException {
        return new BonjourJson(new JSONObject(json));
    }

    private int port(String service) {
        JSONArray list = root.optJSONArray(service);
        int port = 0;
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null && item.has("port")) {
                port = item.optInt("port");
            }
        }
        return port;
    }

    public AirplayBean toAirplayBean() {
        AirplayBean bean = new AirplayBean();
        bean.setName(root.optString("name", null));
        bean.setDeviceId(root.optString("device_id", null));
        bean.setAddress(root.optString("address", null));
        bean.setVersion(root.optString("version", null));
        bean.setProductId(root.optInt("product_id"));
        bean.setProductName(root.optString("product_name", null));
        bean.setAirplayPort(port("bj_airplay"));
        bean.setRaopPort(port("bj_raop"));
        bean.setMessagePort(root.optInt("mport"));
        bean.setSecureMessagePort(root.optInt("msport"));
        bean.setAuth("yes".equalsIgnoreCase(root.optString("pw")));
        return bean;
    }
}
