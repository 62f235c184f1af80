package org.brarimex.editor.project.manager.services;

/**
 * Marker type so both link kinds can be handled through one reference.
 */
public interface ProjectCreatorLink {
  // just a common interface to enclose two separate ones
}
