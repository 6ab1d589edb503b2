/*
 * Holds log tag constants only; they are compile-time constants and are inlined wherever used.
 */
package com.brivilix.jyt;

/**
 * Log tags kept in one place so every use shares one spelling.
 */
public class LogTags {
    public static final String RELATED_TO_LOCATION = "RelatedToLocation";
    public static final String MY_ORDER = "MyOrder";
    public static final String ORDER_DELIVERY = "OrderDelivery";
    public static final String HTTP = "Http";
    public static final String JPUSH = "JPush";
}
