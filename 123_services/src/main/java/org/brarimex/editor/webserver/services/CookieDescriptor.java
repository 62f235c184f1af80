package org.brarimex.editor.webserver.services;

/**
 * Describes a cookie that the action servlet adds to its response.
 */
public interface CookieDescriptor {

    String getCookieDomain();

    int getCookieMaxAge();

    String getCookieName();

    String getCookiePath();

    String getCookieValue();

    /**
     * As with any cookie, HttpOnly hides it from scripts and Secure sends it only over HTTPS.
     */
    boolean isCookieHttpOnly();

    boolean isCookieSecure();
}
