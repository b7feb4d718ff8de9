package com.quanozo.metproject.api;

import com.quanozo.metproject.ApplicationLoader;
import com.quanozo.metproject.R;

import retrofit2.Retrofit;

/**
 * Tao mot Retrofit duy nhat, dia chi server lay tu cai dat api_base_url.
 */
public class ApiClient {

    private static Retrofit retrofit = null;

    public static synchronized Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(ApplicationLoader.applicationContext.getString(R.string.api_base_url))
                    .build();
        }
        return retrofit;
    }
}
