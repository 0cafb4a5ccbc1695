package com.ke.httpserver.upload;

/**
 * Ids the host app supplies to the collector (see LJQDigDependencyManager).
 */
public interface LJQConfigApi {
    String getUdid();

    String getUuid();

    String getSsid();
}
