/*
 * Contract for a project that has one source locale and a list of target locales, with BlProjects
 * that are created, looked up or removed by target locale. It also exposes the project's id, name,
 * location and store URI, and whether it is valid. Configuration item access is inherited.
 */
package org.brarimex.editor.project.services;

import java.net.URI;
import java.util.List;

import org.brarimex.foundation.locale.Locale;

public interface MlProject extends UpdatableConfigurationItemHolder {

   BlProject createNewBlProject(Locale target) throws MlProjectException;

   BlProject getBlProject(Locale target);

   List<BlProject> getBlProjects();

   String getLocation();

   String getProjectId();

   String getProjectName();

   URI getProjectStoreURI();

   Locale getSourceLocale();

   List<Locale> getTargetLocales();

   String getValidationError();

   boolean isValid();

   void removeBlProject(BlProject blProject) throws MlProjectException;

   void updateProjectName(String text);

   public static final String PROJECT_FILE = "project.wf4"; //$NON-NLS-1$
}
