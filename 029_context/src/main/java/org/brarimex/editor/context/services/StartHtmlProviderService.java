/*
 * Adds start and index page names, a secondary location key and a flag for finding the auth
 * application URL to a Glp project type.
 */
package org.brarimex.editor.context.services;

public interface StartHtmlProviderService extends GlpProjectType {

    String getIndexHtmlName();

    String getSecondaryLocationKey();

    String getStartHtmlName();

    boolean shouldFindAuthAppUrl();
}
