/*
 * Turns the stored query into a suggestion-service URL, sends it as a blocking OkHttp GET, and
 * returns the strings found in the second element of the JSON array reply. buildURL() reads the
 * query set by q() only when search() runs, and search() executes on the calling thread.
 * getResponse() catches every failure, from network errors to parsing. In that case search()
 * returns null and keeps the exception for getException().
 */
package com.zendatra.kodiplay.obf.suggest;

import android.util.Log;

import com.zendatra.json.JSONArray;
import com.zendatra.json.JSONObject;
import com.zendatra.util.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches search suggestions for one query. q() must be called before search(), because the query
 * is appended to the URL, URL-encoded.
 */
public class GoogleSuggestionApi {

    private static final String URL = "http://suggestqueries.google.com/complete/search?client=firefox&ds=yt&q=";

    /**
     * Built once per instance in the constructor with redirects followed, so a reply that is
     * redirected, including to HTTPS, is still read.
     */
    private OkHttpClient client_;
    /**
     * Set only when getResponse() fails; read through getException().
     */
    private Exception exception_;
    private String query_;

    public GoogleSuggestionApi() {
        this.createClient();
    }

    /**
     * Returns this so callers can chain q(term).search().
     */
    public GoogleSuggestionApi q(String query) {
        query_ = query;

        return this;
    }

    public List<String> search() {
        return this.runQuery();
    }

    private List<String> runQuery() {
        String url = this.buildURL();

        Request request = new Request.Builder()
                .addHeader("Accept", "application/json")
                .url(url)
                .build();

        return this.getResponse(request);
    }

    private List<String> getResponse(Request request) {
        try {
            Log.d("URL RET", request.url().toString());
            Response response = client_.newCall(request).execute();

            JSONArray jsonArray = new JSONArray(response.body().string());

            List<String> ret = new ArrayList<String>();
            // The suggestions are the second element of the response array
            JSONArray json = jsonArray.getJSONArray(1);

            // For a reply shaped like [term, [s1, s2], ...], this loop yields [s1, s2] in that
            // order.
            for(int i = 0; i < json.length(); i++) {
                ret.add(json.getString(i));
            }

            return ret;
        }
        catch (Exception e) {
            // Null, rather than an empty list, tells callers the request failed; an empty list
            // means the service answered with no suggestions.
            exception_ = e;
            return null;
        }
    }

    private String buildURL() {
        return URL + HttpUtils.encodeUrlXSpace(this.query_);
    }

    private void createClient() {
        client_ = new OkHttpClient().newBuilder()
                .followRedirects(true)
                .followSslRedirects(true)
                .build();
    }

    private boolean isError(JSONObject result) {
        return false;
    }

    public Exception getException() {
        return exception_;
    }
}
