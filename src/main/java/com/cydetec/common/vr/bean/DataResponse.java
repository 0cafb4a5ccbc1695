/*
 * Adds a payload field of caller-chosen type T to ApiResponse; it is null until assigned.
 */
package com.cydetec.common.vr.bean;

import com.cydetec.common.vr.net.model.ApiResponse;

public class DataResponse<T> extends ApiResponse {
  public T data;
}
