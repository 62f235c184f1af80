/*
 * Holds property name constants. The item property is built from the shared prefix, giving
 * "opp.server.url".
 */
package org.brarimex.editor.opp.services;

public class OppConstants {

    public static final String OPP_PROPERRY_PREFIX = "opp.";

    public static final String OPP_SERVER_URL_ITEM_PROPERTY =
            OPP_PROPERRY_PREFIX + "server.url";

    public static final String OPP_SERVER_URL_SYSTEM_PROPERTY = "opp.serverUrl";

    /**
     * Throwing here stops instantiation even through reflection.
     */
    private OppConstants() {
        throw new IllegalStateException("Utility class");
    }
}
