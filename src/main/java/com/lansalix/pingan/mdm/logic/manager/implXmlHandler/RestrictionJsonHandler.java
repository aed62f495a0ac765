/*
 * Parses a JSON policy once, in the constructor, into a single RestrBean that getData hands out.
 * The bean has getters only, so its values are fixed after construction. Missing fields fall back
 * to defaults instead of failing, and only malformed JSON throws.
 */
package com.lansalix.pingan.mdm.logic.manager.implXmlHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a policy sent as JSON: its PayloadType (Camera, Passwordpolicy, RemoveProfile,
 * NoPasswordPolicy), the policy's values and the CommandUUID to acknowledge.
 */
public class RestrictionJsonHandler {

    /** One policy. */
    public static class RestrBean {
        /**
         * Set directly by the enclosing handler, which may read and write the nested class's
         * private fields.
         */
        private String payloadType;
        private String identifier;
        private String commandUUID;
        private boolean allowCamera;
        private int pinHistory;
        private int minLength;
        private int minComplexChars;
        private boolean requireAlphanumeric;

        public String getPayloadType() {
            return payloadType;
        }

        public String getIdentifier() {
            return identifier;
        }

        public String getCommandUUID() {
            return commandUUID;
        }

        public boolean isAllowCamera() {
            return allowCamera;
        }

        public int getPinHistory() {
            return pinHistory;
        }

        public int getMinLength() {
            return minLength;
        }

        public int getMinComplexChars() {
            return minComplexChars;
        }

        public boolean isRequireAlphanumeric() {
            return requireAlphanumeric;
        }
    }

    private final RestrBean bean = new RestrBean();

    public RestrictionJsonHandler(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        bean.payloadType = object.optString("PayloadType");
        // PayloadIdentifier wins; without it Identifier is used, and without both the value is
        // optString's empty string.
        bean.identifier = object.optString("PayloadIdentifier", object.optString("Identifier"));
        bean.commandUUID = object.optString("CommandUUID");
        // A policy without allowCamera allows the camera; the three numbers below default to 0 and
        // requireAlphanumeric to false.
        bean.allowCamera = object.optBoolean("allowCamera", true);
        bean.pinHistory = object.optInt("pinHistory");
        bean.minLength = object.optInt("minLength");
        bean.minComplexChars = object.optInt("minComplexChars");
        bean.requireAlphanumeric = object.optBoolean("requireAlphanumeric");
    }

    public RestrBean getData() {
        return bean;
    }
}
