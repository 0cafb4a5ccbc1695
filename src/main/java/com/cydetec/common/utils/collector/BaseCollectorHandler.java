/*
 * Base for collectors whose sections may be cached once computed.
 */
package com.cydetec.common.utils.collector;

abstract class BaseCollectorHandler implements InfoCollector.CollectorHandler {
    @Override
    public boolean isCacheable() {
        return true;
    }
}
