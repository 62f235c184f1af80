/*
 * The two blacklist type keys that BlacklistUrlHelper.correct switches on; they must match its
 * case labels.
 */
package org.brarimex.editor.blacklist.services;

public class BlacklistViewConstants {

    public static final String HTTP = "http";
    public static final String LOCAL = "local";

    private BlacklistViewConstants() {
    }
}
