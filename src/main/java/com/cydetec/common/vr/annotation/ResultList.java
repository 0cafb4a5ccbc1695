/*
 * An ArrayList of query rows that also carries an int position, readable publicly but set only
 * within this package.
 */
package com.cydetec.common.vr.annotation;

import java.util.ArrayList;

public class ResultList<T> extends ArrayList<T> {

    private static final long serialVersionUID = 5526933443772285251L;

    private int position;

    public int getPosition() {
        return position;
    }

    @Override
    public int size() {
        return super.size();
    }

    void setPosition(int position) {
        this.position = position;
    }
}
