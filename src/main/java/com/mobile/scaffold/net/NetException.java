/*
 * Signals an HTML response body; ScaffoldSubscriber maps it to a retry toast.
 */
package com.mobile.scaffold.net;

public class NetException extends RuntimeException {
}
