package com.pelvoFen.diallerv5.loader;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * A class for customized request.
 * 
 */
public class GenericRequest<T> extends JsonRequest<T> {

    /**
     * Parses responses only. Request bodies are serialised by a separate Gson created in each
     * constructor.
     */
    private final Gson gson = new Gson();

    /**
     * Target type for parsing. It is not consulted when muteRequest is true.
     */
    private final Class<T> clazz;

    /**
     * Overloads without a headers argument pass an empty map. So only an explicit null falls back
     * to Volley's default headers.
     */
    private final Map<String, String> headers;

    /**
     * When true, the body is ignored and any 2xx status succeeds with a null result.
     */
    private boolean muteRequest = false;

    /**
     * Make a request whose response will be parsed as the class defined in
     * the parameter. Request with custom request headers.
     * 
     * @param method HTTP method of the request
     * @param clazz Class where the Gson will attempt to deserialize into
     * @param url URL of the request to make
     * @param params request body
     * @param listener Listener to receive the JSON response
     * @param errorListener Error listener, or null to ignore errors
     * @param headers request headers
     */
    private GenericRequest(int method, Class<T> clazz, String url, String params,
            Response.Listener<T> listener, Response.ErrorListener errorListener,
            Map<String, String> headers) {
        // params is already JSON text here, and JsonRequest sends it as the body.
        super(method, url, params, listener, errorListener);

        this.clazz = clazz;
        this.headers = headers;
        configureRequest();
    }

    public GenericRequest(int method, String url, Class<T> clazz, Object params,
            Response.Listener<T> listener, Response.ErrorListener errorListener,
            Map<String, String> headers) {
        // Object params go through Gson. A String typed as Object, such as abc, is sent quoted as
        // "abc". A null params becomes the body null.
        this(method, clazz, url, new Gson().toJson(params), listener, errorListener, headers);
    }

    public GenericRequest(int method, String url, Class<T> clazz, Object params,
            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(method, clazz, url, new Gson().toJson(params), listener, errorListener,
                new HashMap<String, String>());
    }

    public GenericRequest(int method, String url, Class<T> clazz, String params,
            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(method, clazz, url, params, listener, errorListener, new HashMap<String, String>());
    }

    public GenericRequest(String url, Class<T> clazz, Response.Listener<T> listener,
            Response.ErrorListener errorListener) {
        // GET with an empty body string.
        this(Method.GET, url, clazz, "", listener, errorListener);

    }

    public GenericRequest(String url, Class<T> clazz, Response.Listener<T> listener,
            Response.ErrorListener errorListener, Map<String, String> headers) {
        this(Method.GET, clazz, url, "", listener, errorListener, headers);

    }

    /**
     * Overloading for the request with one more parameter to control if we want to return 'Void'
     * object
     */
    public GenericRequest(int method, String url, Class<T> clazz, Object params,
            Response.Listener<T> listener, Response.ErrorListener errorListener,
            Map<String, String> headers, boolean muteRequest) {
        this(method, clazz, url, new Gson().toJson(params), listener, errorListener, headers);
        // Set only after the delegated constructor returns, so configureRequest always sees false.
        this.muteRequest = muteRequest;
    }

    /**
     * Overloading for the request with one more parameter to control if we want to return 'Void'
     * object
     */
    public GenericRequest(int method, String url, Class<T> clazz, Object params,
            Response.Listener<T> listener, Response.ErrorListener errorListener,
            boolean muteRequest) {
        this(method, clazz, url, new Gson().toJson(params), listener, errorListener,
                new HashMap<String, String>());
        this.muteRequest = muteRequest;
    }

    /**
     * Overloading for the request with one more parameter to control if we want to return 'Void'
     * object
     */
    public GenericRequest(int method, String url, Class<T> clazz, String params,
            Response.Listener<T> listener, Response.ErrorListener errorListener,
            boolean muteRequest) {
        this(method, clazz, url, params, listener, errorListener, new HashMap<String, String>());
        this.muteRequest = muteRequest;
    }

    private void configureRequest() {
        // TODO configure before sending the request
    }

    /**
     * @see JsonRequest#parseNetworkResponse(com.android.volley.NetworkResponse)
     */
    @SuppressWarnings("unchecked")
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        if (muteRequest) {
            if (response.statusCode >= 200 && response.statusCode <= 299) {
                return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
            }
            return null;
        }
        try {
            // The charset comes from the Content-Type header. Volley uses its default charset when
            // the header has none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(gson.fromJson(json, clazz),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Decoding and JSON failures both reach the error listener as ParseError.
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers != null ? headers : super.getHeaders();
    }
}
