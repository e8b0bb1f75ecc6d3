/*
 * Sends GET and POST requests through a Volley queue held in a static field, so every instance
 * that getInstance builds shares it. Each outcome goes to the callback stored when the instance
 * was built. A successful reply reaches the callback as the JSON object's text. In the three POST
 * methods a failure is sorted by error type and cause into a fixed JSON string with status OTHER
 * and a details.message, while getRequest passes the raw error message instead. Every listener
 * calls the stored callback, so callers must obtain the instance through the two-argument
 * getInstance before making requests.
 */
package com.example.pmis.Common;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.util.LruCache;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.example.pmis.CommonVariables;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Wraps the app's one Volley request queue and passes each result, success or failure, to a single
 * IRequestManager callback as a string.
 */
public class RequestManager {
    private static RequestManager instance;
    /**
     * Static so that one queue outlives any single instance; the constructors assign it through
     * getRequestQueue, which creates it only while it is still null.
     */
    private static RequestQueue requestQueue;
    /**
     * Image loader on the shared queue; each new instance builds its own loader with its own small
     * cache.
     */
    private ImageLoader profilePic;
    /**
     * Used to reach the application context for the queue, and the connectivity service when a
     * NoConnectionError is classified.
     */
    private Context context;
    /**
     * Receives every result; only the two-argument constructor sets it, so it stays null on
     * instances from getInstance(Context).
     */
    private IRequestManager iRequestManager;


    /**
     * The queue is fetched or created before the image loader because the loader needs it.
     */
    private RequestManager(Context context, IRequestManager iRequestManager) {
        this.context = context;
        this.iRequestManager = iRequestManager;
        requestQueue = getRequestQueue();
        profilePic = new ImageLoader(requestQueue,
                new ImageLoader.ImageCache() {
                    // LruCache with default sizing counts entries, so this holds at most 10
                    // bitmaps and drops the least recently used one when an 11th is put.
                    private LruCache<String, Bitmap> cache = new LruCache<>(10);
                    @Override
                    public Bitmap getBitmap(String url) {
                        // A null return tells ImageLoader the bitmap is not cached, so it fetches
                        // it through the queue.
                        return cache.get(url);
                    }
                    @Override
                    public void putBitmap(String url, Bitmap bitmap) {
                        cache.put(url, bitmap);
                    }
                });
    }

    /**
     * Same as the other constructor, but iRequestManager is left null, so the request methods'
     * listeners have no callback to reach.
     */
    private RequestManager(Context context) {
        this.context = context;
        requestQueue = getRequestQueue();
        profilePic = new ImageLoader(requestQueue,
                new ImageLoader.ImageCache() {
                    private LruCache<String, Bitmap> cache = new LruCache<>(10);
                    @Override
                    public Bitmap getBitmap(String url) {
                        return cache.get(url);
                    }
                    @Override
                    public void putBitmap(String url, Bitmap bitmap) {
                        cache.put(url, bitmap);
                    }
                });
    }

    /**
     * Each call builds a new instance, on the shared request queue, and replaces the stored one. An
     * earlier reference keeps its callback.
     */
    public static synchronized RequestManager getInstance(Context context) {
        instance = new RequestManager(context);
        return instance;
    }

    /**
     * Being synchronized also serializes the lazy queue creation inside the constructor, so two
     * concurrent first calls cannot build two queues.
     */
    public static synchronized RequestManager getInstance(Context context, IRequestManager iRequestManager) {
        instance = new RequestManager(context, iRequestManager);
        return instance;
    }

    /**
     * The queue is created lazily on first use and then shared by every instance. Building it from
     * the application context keeps it from holding an Activity that may later be destroyed.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Make sure to use the Application Context.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Volley runs the request off the main thread and delivers its listeners back on the main
     * thread.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    /**
     * GET with no body and no extra headers; it keeps Volley's default retry policy rather than
     * setting one as the POST methods do.
     */
    public void getRequest(String url){
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                      // The parsed JSONObject is turned back into text so the callback has one
                      // String signature for both outcomes.
                      iRequestManager.onResponse(response.toString());
                    }
                }, error -> {
            // On failure the callback gets the VolleyError's message as is, not the fixed JSON
            // strings the POST methods produce.
            iRequestManager.onResponse(error.getMessage());
        });

        addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Sends postData as the JSON body and the jwt as a Bearer token, using the socket timeout from
     * CommonVariables.
     */
    public void postRequest(JSONObject postData,String url,String jwt){
        try {
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, postData,
                    object -> iRequestManager.onResponse(object.toString()),
                    error1 -> {
                        // Branches are tested top to bottom and the first match wins, so order
                        // matters: in Volley NoConnectionError is a subclass of NetworkError and
                        // would otherwise fall into the Network error branch.
                        try {
                            if (error1 instanceof NoConnectionError) {
                                // A NoConnectionError is split in two by asking the device whether
                                // it has an active network.
                                ConnectivityManager cm = (ConnectivityManager) context
                                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                                NetworkInfo activeNetwork = null;
                                if (cm != null) {
                                    activeNetwork = cm.getActiveNetworkInfo();
                                }
                                // An active or connecting network gives the server message; a null
                                // ConnectivityManager or no active network gives No internet
                                // connection.
                                if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                                    iRequestManager.onResponse("{\"status\":\"OTHER\",\"details\":{\"message\":\"Server is not connected to internet.\"}}");
                                } else {
                                    iRequestManager.onResponse("{\"status\":\"OTHER\",\"details\":{\"message\":\"No internet connection\"}}");
                                }
                            } else if (error1 instanceof TimeoutError || error1.getCause() instanceof SocketTimeoutException
                                    || error1.getCause() instanceof ConnectTimeoutException
                                    || error1.getCause() instanceof SocketException

                                    || (error1.getCause() != null && error1.getCause().getMessage() != null
                                    && error1.getCause().getMessage().contains("Connection timed out"))) {
                                // Reached for Volley's TimeoutError, or when the underlying cause
                                // is a socket or connect timeout, any SocketException, or a cause
                                // message containing Connection timed out. The null checks keep
                                // getMessage from being called on a missing cause.
                                iRequestManager.onResponse("{\"status\":\"OTHER\",\"details\":{\"message\":\"Connection timeout\"}}");
                            } else if (error1 instanceof AuthFailureError) {
                                // Volley raises AuthFailureError for a 401 or 403 status.
                                iRequestManager.onResponse("{\"status\":\"OTHER\",\"details\":{\"message\":\"Authentication failure\"}}");
                            } else if (error1 instanceof ServerError || error1.getCause() instanceof ServerError) {
                                // ServerError covers HTTP error statuses other than the auth ones,
                                // and it also matches when it is wrapped as the cause.
                                iRequestManager.onResponse("{\"status\":\"OTHER\",\"details\":{\"message\":\"Server error\"}}");
                            } else if (error1 instanceof NetworkError || error1.getCause() instanceof ConnectException
                                    || (error1.getCause() != null && error1.getCause().getMessage() != null
                                    && error1.getCause().getMessage().contains("connection"))) {
                                // contains is case-sensitive, so only the lower-case word
                                // connection in the cause's message matches here.
                                iRequestManager.onResponse("{\"status\":\"OTHER\",\"details\":{\"message\":\"Network error\"}}");
                            } else if (error1 instanceof ParseError || error1.getCause() instanceof IllegalStateException
                                    || error1.getCause() instanceof JSONException
                                    || error1.getCause() instanceof XmlPullParserException) {
                                // ParseError means the reply could not be read as JSON; parser and
                                // illegal-state causes are grouped with it.
                                iRequestManager.onResponse("{\"status\":\"OTHER\",\"details\":{\"message\":\"Wrong api or resource call / response\"}}");
                            } else if (error1.getCause() instanceof OutOfMemoryError) {
                                // Only the cause is checked here and in the next branch, not the
                                // error's own type.
                                iRequestManager.onResponse("{\"status\":\"OTHER\",\"details\":{\"message\":\"Out Of Memory\"}}");
                            } else if (error1.getCause() instanceof MalformedURLException) {
                                iRequestManager.onResponse("{\"status\":\"OTHER\",\"details\":{\"message\":\"Bad Request\"}}");
                            } else {
                                // Any error that matches no branch above, including a plain
                                // VolleyError with no cause, gets the unknown message.
                                iRequestManager.onResponse("{\"status\":\"OTHER\",\"details\":{\"message\":\"An unknown error occurred.\"}}");
                            }
                        }catch (Exception e){
                            // An exception inside the mapping, such as calling a null
                            // iRequestManager, is only logged, so the caller gets no callback for
                            // this request.
                            Log.d("networked",e.toString());
                        }
                    }
            ){
                @Override
                public Map<String, String> getHeaders(){

                    // Replaces Volley's default header map with one holding only Authorization,
                    // built from the captured jwt when Volley sends the request.
                    Map<String,String> params = new HashMap<>();
                    params.put("Authorization","Bearer " + jwt);
                    return params;
                }
            };
            // With Volley's defaults of one retry and a backoff multiplier of 1, a timeout of T ms
            // gives a first attempt of T and a retry of 2T before the error listener runs.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(CommonVariables.MY_SOCKET_TIMEOUT_MS,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Queued only after the headers and retry policy are set, since the queue may start
            // sending at once.
            addToRequestQueue(jsonObjectRequest);
        }catch (Exception e){
            // Errors while building or queuing are only logged, and no callback is made.
            Log.d("networked",e.toString());
        }
    }


    /**
     * Same body, header and error mapping as postRequest, but with a fixed per-attempt timeout and
     * Volley caching turned off.
     */
    public void postImage(JSONObject postData,String url,String jwt){
        try {
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, postData,
                    object -> iRequestManager.onResponse(object.toString()),
                    error1 -> {
                        try {
                            // Same first-match-wins order as postRequest, with identical messages.
                            if (error1 instanceof NoConnectionError) {
                                ConnectivityManager cm = (ConnectivityManager) context
                                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                                NetworkInfo activeNetwork = null;
                                if (cm != null) {
                                    activeNetwork = cm.getActiveNetworkInfo();
                                }
                                if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                                    iRequestManager.onResponse("{\"status\":\"OTHER\",\"details\":{\"message\":\"Server is not connected to internet.\"}}");
                                } else {
                                    iRequestManager.onResponse("{\"status\":\"OTHER\",\"details\":{\"message\":\"No internet connection\"}}");
                                }
                            } else if (error1 instanceof TimeoutError || error1.getCause() instanceof SocketTimeoutException
                                    || error1.getCause() instanceof ConnectTimeoutException
                                    || error1.getCause() instanceof SocketException

                                    || (error1.getCause() != null && error1.getCause().getMessage() != null
                                    && error1.getCause().getMessage().contains("Connection timed out"))) {
                                iRequestManager.onResponse("{\"status\":\"OTHER\",\"details\":{\"message\":\"Connection timeout\"}}");
                            } else if (error1 instanceof AuthFailureError) {
                                iRequestManager.onResponse("{\"status\":\"OTHER\",\"details\":{\"message\":\"Authentication failure\"}}");
                            } else if (error1 instanceof ServerError || error1.getCause() instanceof ServerError) {
                                iRequestManager.onResponse("{\"status\":\"OTHER\",\"details\":{\"message\":\"Server error\"}}");
                            } else if (error1 instanceof NetworkError || error1.getCause() instanceof ConnectException
                                    || (error1.getCause() != null && error1.getCause().getMessage() != null
                                    && error1.getCause().getMessage().contains("connection"))) {
                                iRequestManager.onResponse("{\"status\":\"OTHER\",\"details\":{\"message\":\"Network error\"}}");
                            } else if (error1 instanceof ParseError || error1.getCause() instanceof IllegalStateException
                                    || error1.getCause() instanceof JSONException
                                    || error1.getCause() instanceof XmlPullParserException) {
                                iRequestManager.onResponse("{\"status\":\"OTHER\",\"details\":{\"message\":\"Wrong api or resource call / response\"}}");
                            } else if (error1.getCause() instanceof OutOfMemoryError) {
                                iRequestManager.onResponse("{\"status\":\"OTHER\",\"details\":{\"message\":\"Out Of Memory\"}}");
                            } else if (error1.getCause() instanceof MalformedURLException) {
                                iRequestManager.onResponse("{\"status\":\"OTHER\",\"details\":{\"message\":\"Bad Request\"}}");
                            } else {
                                iRequestManager.onResponse("{\"status\":\"OTHER\",\"details\":{\"message\":\"An unknown error occurred.\"}}");
                            }
                        }catch (Exception e){
                            // As in postRequest, a failure here is logged and the callback is not
                            // called.
                            Log.d("networked",e.toString());
                        }
                    }
            ){
                @Override
                public Map<String, String> getHeaders(){

                    // Only Authorization is sent; Volley's default headers are replaced.
                    Map<String,String> params = new HashMap<>();
                    params.put("Authorization","Bearer " + jwt);
                    return params;
                }
            };
            // Keeps Volley from storing this response in its cache.
            jsonObjectRequest.setShouldCache(false);
            // 20000 ms per attempt; with one default retry and multiplier 1, the retry allows
            // 40000 ms, so a failing upload can take about 60 seconds before the error callback.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            addToRequestQueue(jsonObjectRequest);
        }catch (Exception e){
            Log.d("networked",e.toString());
        }
    }

    /**
     * POST with no body and no Authorization header to app/online.status, using the same error
     * mapping as the other POST methods.
     */
    public void posRequest(){
        try {
            // The endpoint is built by plain concatenation onto CommonVariables.URL, so any
            // separator must come from that constant.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, CommonVariables.URL + "app/online.status", null,
                    object -> iRequestManager.onResponse(object.toString()),
                    error1 -> {
                        try {
                            // Same ordered classification as postRequest.
                            if (error1 instanceof NoConnectionError) {
                                ConnectivityManager cm = (ConnectivityManager) context
                                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                                NetworkInfo activeNetwork = null;
                                if (cm != null) {
                                    activeNetwork = cm.getActiveNetworkInfo();
                                }
                                if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                                    iRequestManager.onResponse("{\"status\":\"OTHER\",\"details\":{\"message\":\"Server is not connected to internet.\"}}");
                                } else {
                                    iRequestManager.onResponse("{\"status\":\"OTHER\",\"details\":{\"message\":\"No internet connection\"}}");
                                }
                            } else if (error1 instanceof TimeoutError || error1.getCause() instanceof SocketTimeoutException
                                    || error1.getCause() instanceof ConnectTimeoutException
                                    || error1.getCause() instanceof SocketException

                                    || (error1.getCause() != null && error1.getCause().getMessage() != null
                                    && error1.getCause().getMessage().contains("Connection timed out"))) {
                                iRequestManager.onResponse("{\"status\":\"OTHER\",\"details\":{\"message\":\"Connection timeout\"}}");
                            } else if (error1 instanceof AuthFailureError) {
                                iRequestManager.onResponse("{\"status\":\"OTHER\",\"details\":{\"message\":\"Authentication failure\"}}");
                            } else if (error1 instanceof ServerError || error1.getCause() instanceof ServerError) {
                                iRequestManager.onResponse("{\"status\":\"OTHER\",\"details\":{\"message\":\"Server error\"}}");
                            } else if (error1 instanceof NetworkError || error1.getCause() instanceof ConnectException
                                    || (error1.getCause() != null && error1.getCause().getMessage() != null
                                    && error1.getCause().getMessage().contains("connection"))) {
                                iRequestManager.onResponse("{\"status\":\"OTHER\",\"details\":{\"message\":\"Network error\"}}");
                            } else if (error1 instanceof ParseError || error1.getCause() instanceof IllegalStateException
                                    || error1.getCause() instanceof JSONException
                                    || error1.getCause() instanceof XmlPullParserException) {
                                iRequestManager.onResponse("{\"status\":\"OTHER\",\"details\":{\"message\":\"Wrong api or resource call / response\"}}");
                            } else if (error1.getCause() instanceof OutOfMemoryError) {
                                iRequestManager.onResponse("{\"status\":\"OTHER\",\"details\":{\"message\":\"Out Of Memory\"}}");
                            } else if (error1.getCause() instanceof MalformedURLException) {
                                iRequestManager.onResponse("{\"status\":\"OTHER\",\"details\":{\"message\":\"Bad Request\"}}");
                            } else {
                                iRequestManager.onResponse("{\"status\":\"OTHER\",\"details\":{\"message\":\"An unknown error occurred.\"}}");
                            }
                        }catch (Exception e){
                            Log.d("networked",e.toString());
                        }
                    }
            );
            // Same timeout as postRequest; with no getHeaders override, only Volley's default
            // headers are sent.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(CommonVariables.MY_SOCKET_TIMEOUT_MS,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            addToRequestQueue(jsonObjectRequest);
        }catch (Exception e){
            // Logged under a different tag from the other methods' build failures.
            Log.d("networkedd",e.toString());
        }
    }
}
