package com.cydetec.router2.table;

/**
 * One route of a plug-in. A plug-in's META-INF/...RouterInfo files hold one route per line:
 * "<key> <type> <target> [plugin]", separated by white space, where type 0 or 1 names a class
 * target and type 2 a static method written as "Class#method". Without a plugin the loader fills
 * in the plug-in the file came from.
 */
public class RouteCell {
    public String key;
    public String plugin;
    public String target;
    public int type;

    /**
     * Returns null for a blank or malformed line.
     */
    public static RouteCell parseFromString(String line) {
        String[] parts = line == null ? new String[0] : line.trim().split("\\s+");
        if (parts.length < 3) {
            return null;
        }
        RouteCell cell = new RouteCell();
        cell.key = parts[0];
        try {
            cell.type = Integer.parseInt(parts[1]);
        } catch (NumberFormatException e) {
            return null;
        }
        cell.target = parts[2];
        cell.plugin = parts.length > 3 ? parts[3] : null;
        return cell;
    }
}
