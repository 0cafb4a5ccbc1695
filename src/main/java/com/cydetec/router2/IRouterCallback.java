package com.cydetec.router2;

/**
 * Callback that a route caller hands to a handler method through with(key, callback); the handler
 * answers with a JSON string.
 */
public interface IRouterCallback {

    void callback(String jsonData);
}
