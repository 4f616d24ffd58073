package com.startapp.sdk.adsbase.util;

import org.json.JSONObject;

/**
 * A request's JSON object; toString() is its JSON text.
 */
public class JsonPayload extends JSONObject {
}
