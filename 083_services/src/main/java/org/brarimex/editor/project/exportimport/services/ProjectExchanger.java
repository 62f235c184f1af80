/*
 * Empty abstract base type with no members; any behavior comes from subclasses.
 */
package org.brarimex.editor.project.exportimport.services;

public abstract class ProjectExchanger {
}
