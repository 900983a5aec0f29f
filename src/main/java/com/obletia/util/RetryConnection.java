/*
 * Walks a list of server base URLs and appends the same path to each. index persists across next()
 * calls, so each server gets at most one attempt per start().
 */
package com.obletia.util;

import java.net.URL;
import java.net.URLConnection;

/**
 * Tries the configured gateways in turn: each next() opens a connection to the next server's URL
 * for the path, until every server had its attempt.
 */
public final class RetryConnection {

    public URLConnection connection;
    private String[] servers = new String[0];
    private String path = "";
    private int index = 0;

    public void start(String[] servers, String path) {
        this.servers = servers;
        this.path = path;
        this.index = 0;
        this.connection = null;
    }

    public boolean next() {
        connection = null;
        // A URL that fails to open is skipped within the same call. A return of false, with
        // connection left null, means the list is exhausted.
        while (index < servers.length) {
            String url = servers[index++] + path;
            try {
                connection = new URL(url).openConnection();
                return true;
            } catch (Exception e) {
                // a malformed URL counts as a failed attempt
            }
        }
        return false;
    }
}
