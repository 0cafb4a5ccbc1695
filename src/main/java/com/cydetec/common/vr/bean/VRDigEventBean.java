/*
 * Event data parsed from a JSON string by json2VRDigEventBean, with a nested DigAction whose toMap
 * rebuilds the snake_case action keys.
 */
package com.cydetec.common.vr.bean;

import android.support.annotation.Keep;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class VRDigEventBean {
    public String pid;
    public String key;
    public String f;
    public int cid;
    public String uicode;
    public String evt;
    public DigAction action;

    /**
     * Returns null for a null or empty string and for text that is not valid JSON. Otherwise
     * missing string keys become "" and a missing cid becomes 0, because optString and optInt
     * supply those defaults.
     */
    public static VRDigEventBean json2VRDigEventBean(String dig) {
        if(TextUtils.isEmpty(dig)){
            return null;
        }
        VRDigEventBean digEventBean = new VRDigEventBean();
        try {
            JSONObject digObject = new JSONObject(dig);
            digEventBean.pid = digObject.optString("pid");
            digEventBean.key = digObject.optString("key");
            digEventBean.f = digObject.optString("f");
            digEventBean.cid = digObject.optInt("cid");
            digEventBean.uicode = digObject.optString("uicode");
            digEventBean.evt = digObject.optString("evt");
            DigAction digAction = new DigAction();
            JSONObject actionObject = digObject.optJSONObject("action");
            // Action keys arrive in snake_case, for example housedel_id, and are stored in
            // camel-case fields; toMap writes them back under the same key names.
            digAction.houseDelId = actionObject.optString("housedel_id");
            digAction.houseId = actionObject.optString("house_id");
            digAction.agentUcid = actionObject.optString("agent_ucid");
            digAction.platform = actionObject.optString("platform");
            digAction.buUnit = actionObject.optString("bu_unit");
            digAction.bizBelong = actionObject.optString("biz_belong");
            digEventBean.action = digAction;
            return digEventBean;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static class DigAction {
        public String houseDelId;
        public String houseId;
        public String agentUcid;
        public String platform;
        public String buUnit;
        public String bizBelong;

        /**
         * Builds a new map on each call with all six keys present; a null field is stored as a
         * null value, which HashMap allows.
         */
        public Map<String, Object> toMap() {
            Map<String, Object> action = new HashMap<>();
            action.put("housedel_id", houseDelId);
            action.put("house_id", houseId);
            action.put("agent_ucid", agentUcid);
            action.put("platform", platform);
            action.put("bu_unit", buUnit);
            action.put("biz_belong", bizBelong);
            return action;
        }
    }

}
