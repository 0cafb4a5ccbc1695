package com.cydetec.router2.table;

/**
 * One module's route table: com.cydetec.router2.<Module>RouteTableHelper, loaded by
 * RouteTableLoader.registerModules, inserts the module's routes.
 */
public interface RouteTableHelper {

    void fillMapping(RouteTable table);
}
