package com.cydetec.router2;

/**
 * Fills the @Param fields of an Activity or Fragment from its route parameters. Implementations are
 * named <CanonicalName>$$Router$$ParamInjector and need a public no-argument constructor.
 */
public interface ParamInjector {

    void inject(Object target);
}
