package com.quanozo.metproject.api;

import java.io.Serializable;
import java.util.List;

/**
 * Chứa thông tin kết quả trả về của request
 */
public class ResponseResult implements Serializable {

    /*Kết quả của request*/
    private ResponseType mType;

    /*Dữ liệu liên quan tới kết quả*/
    private List<Object> mData;

    /**
     * Null until setType has been called.
     */
    public ResponseType getType() {
        return mType;
    }

    public void setType(ResponseType pType) {
        this.mType = pType;
    }

    /**
     * Returns the stored list reference itself, so changes made by callers show up here.
     */
    public List<Object> getData() {
        return mData;
    }

    public void setData(List<Object> pData) {
        this.mData = pData;
    }

}
