package com.autonavi.foundation.network;

import java.util.UUID;

/** The device ids, made anew at each run: there is no context to keep them with. */
public class NetworkParam {
    private static final String DIU = UUID.randomUUID().toString();
    private static final String ACCOUNT_DEVICE_ID = UUID.randomUUID().toString().replace("-", "");

    public static String getDiu() {
        return DIU;
    }

    public static String getTaobaoID() {
        return ACCOUNT_DEVICE_ID;
    }
}
