package com.zendetor.bean;

public class GBPoint {
    /**
     * Package-private, so only classes in com.zendetor.bean can read or set x and y.
     */
    double x;
    double y;
}
