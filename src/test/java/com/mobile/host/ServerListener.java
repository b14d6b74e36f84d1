package com.mobile.host;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import stubserver.StubServer;

/**
 * Starts the local server once for the whole test run, before any Application is created, and points
 * the app at it with the app.server setting. Registered in surefire's configuration (app/pom.xml).
 */
public class ServerListener extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        System.setProperty("app.server", StubServer.start(0));
    }
}
