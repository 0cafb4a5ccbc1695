/*
 * Contract for supplying the debug flag and access key pair used in gateway signing.
 */
package com.ke.httpserver.gateway;

import android.support.annotation.NonNull;

public interface LJGatewayConfigApi {

    boolean isDebug();

    @NonNull
    String getAccessKeyId();

    @NonNull
    String getAccessKeySecret();
}
