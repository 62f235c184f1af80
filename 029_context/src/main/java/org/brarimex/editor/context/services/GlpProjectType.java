/*
 * Exposes a Glp project type as a string.
 */
package org.brarimex.editor.context.services;

public interface GlpProjectType {

    String getGlpProjectType();
}
