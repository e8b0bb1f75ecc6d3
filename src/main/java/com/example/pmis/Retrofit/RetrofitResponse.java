package com.example.pmis.Retrofit;

/**
 * The reply of RetrofitClient's calls; nothing in the app reads a field of it.
 */
public class RetrofitResponse {
}
