/*
 * Wraps a Volley request whose response body is parsed as a JSON object. Each constructor stores
 * the form parameters and the success listener, sets a 90-second timeout with one retry and turns
 * caching off. Volley then calls getParams to build the body, parseNetworkResponse on a worker
 * thread, and deliverResponse with the parsed object.
 */
package com.lorritia.mobildefter.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomRequest extends Request<JSONObject> {
    private Response.Listener<JSONObject> listener;
    private Map<String, String> params;
    /**
     * Initial timeout in milliseconds. With one retry and the default backoff multiplier of 1, the
     * retry gets 90000 + 90000 × 1 = 180000 ms, so a request can run up to 270 s before the error
     * listener fires.
     */
    private static int socketTimeout = 90000;

    public CustomRequest(int method, String url, Map<String, String> params,
                             Response.Listener<JSONObject> reponseListener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = reponseListener;
        // params must not be null, because its toString is called before it is stored.
        UtilsApp.log("---------request :"+params.toString());
        this.params = params;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        this.setRetryPolicy(policy);
        this.setShouldCache(false);
    }

    public CustomRequest(String url, Map<String, String> params,
                         Response.Listener<JSONObject> reponseListener, Response.ErrorListener errorListener) {
        // Same setup as the other constructor, with the method fixed to GET. Volley sends
        // getParams as a body only for methods that carry one, so here the map is only logged.
        super(Method.GET, url, errorListener);
        this.listener = reponseListener;
        UtilsApp.log("---------get request :"+params.toString());
        this.params = params;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        this.setRetryPolicy(policy);
        this.setShouldCache(false);
    }

    @Override
    protected Map<String, String> getParams()
            throws AuthFailureError {
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response responseDefter = null;
        try {
            // The bytes are decoded with the charset named in the response headers. A charset that
            // cannot be used, or text that is not a JSON object, becomes a ParseError for the
            // error listener.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            UtilsApp.log("---------response :"+jsonString);
            responseDefter = Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
        return responseDefter;
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }


}
