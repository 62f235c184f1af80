/*
 * Declares building a static-resource WebappConfiguration from a BundleLocator, plus the
 * SESSION_MAX_INACTIVE name constant.
 */
package org.brarimex.editor.webserver.services;

public interface WebappConfiguratorService {

    public static final String SESSION_MAX_INACTIVE = "session max inactive time";

    WebappConfiguration createWebappWithStaticResources(BundleLocator bundleLocator);
}
