/*
 * Invocation handler whose invoke answers every call on a proxy by returning that proxy itself.
 */
package com.mobile.scaffold.net.api;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * 动态代理，进行通用扩展
 */
public class ProxyHandler implements InvocationHandler {

    @Override public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

        return proxy;
    }
}
