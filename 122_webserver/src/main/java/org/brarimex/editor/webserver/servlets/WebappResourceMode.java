package org.brarimex.editor.webserver.servlets;

/**
 * How the application is started (from IDE or as a build) and where the UI
 * resources are taken from (UI source locations or UI build).
 */
public enum WebappResourceMode {

    /**
     * Built application; UI resources are extracted from the bundled webapp
     * zip.
     */
    BUILD_APP_UI_BUILD,

    /**
     * Built application; UI resources are read from the source locations of
     * the external configuration.
     */
    BUILD_APP_UI_SOURCE,

    /**
     * Application launched from IDE; UI resources are taken from the unpacked
     * UI build inside the bundle.
     */
    IDE_APP_UI_BUILD,

    /**
     * Application launched from IDE; UI resources are read from the source
     * locations of the internal configuration.
     */
    IDE_APP_UI_SOURCE

}
