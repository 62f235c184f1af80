/*
 * Deprecated query for whether the application is desktop or web.
 */
package org.brarimex.editor.layout.services;

@Deprecated
public interface ApplicationTypeService {

    @Deprecated
    ApplicationType getApplicationType();
}
