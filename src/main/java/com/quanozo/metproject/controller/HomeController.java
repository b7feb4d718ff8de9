package com.quanozo.metproject.controller;

import com.quanozo.metproject.api.ApiClient;
import com.quanozo.metproject.api.ApiInterface;
import com.quanozo.metproject.helper.DispatchQueue;

/**
 * Controller xử lí các nghiệp vụ về gọi api logic.
 */
public class HomeController {

    /*Instance của HomeController*/
    private static volatile HomeController mInstance;

    /*Dùng để chạy các tác vụ trong thread phụ để không bị ảnh hưởng đến UI của app*/
    private DispatchQueue mQueue;

    /*Service sử dụng để gọi các api của app*/
    private ApiInterface mApiService;

    /*Khởi tạo.*/
    private HomeController() {

        /*Khởi tạo và đặt tên cho thread*/
        mQueue = new DispatchQueue("HomeController");

        /*Khởi tạo apiService*/
        mApiService = ApiClient.getClient().create(ApiInterface.class);

    }

    /*Trả về instance của Home controller*/
    public static HomeController getInstance() {
        // Double-checked lazy creation. The unlocked read skips locking once the instance exists.
        HomeController localInstance = mInstance;
        if (localInstance == null) {
            synchronized (HomeController.class) {
                // Re-read under the lock, so two threads that both saw null cannot each build a
                // controller.
                localInstance = mInstance;
                if (localInstance == null) {
                    mInstance = localInstance = new HomeController();
                }
            }
        }
        return localInstance;
    }
}
