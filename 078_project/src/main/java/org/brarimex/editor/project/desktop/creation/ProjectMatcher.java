/*
 * Finds which valid ML projects can serve a given source locale and set of target locales. Each
 * project is mapped to the subset of its own target locales that the requested targets accept.
 */
package org.brarimex.editor.project.desktop.creation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.project.manager.services.MlProjectsValidity;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.ProjectLocalesChecker;
import org.brarimex.foundation.locale.Locale;

public class ProjectMatcher {

	
	public Map<MlProject, List<Locale>> prepareMlProjectsWithSupportedLocales(Locale sourceLocale,
			List<Locale> targetLocales) {

		Map<MlProject, List<Locale>> mlProjectsSupportedLocales = new HashMap<>();
		ProjectManagerService projectManager = ContextHolder.getContext().getProjectManager();
		List<MlProject> validMlProjects = projectManager.getMlProjects(MlProjectsValidity.VALID);

		ProjectLocalesChecker projectLocalesChecker = new ProjectLocalesChecker();

		// A project qualifies only if its source locale passes the checker against the requested
		// source. It is then mapped to those of its targets found among the requested ones.
		for (MlProject mlProject : validMlProjects) {
			Locale mlSourceLocale = mlProject.getSourceLocale();

			boolean singlePairLocalesMatchCheck = projectLocalesChecker.singlePairLocalesMatchCheck(mlSourceLocale,
					sourceLocale);
			if (singlePairLocalesMatchCheck) {
				List<Locale> supportedLocales = new ArrayList<>();

				// Example: project targets de, fr, it and requested targets de, fr. If the checker
				// accepts de and fr but not it, the project maps to [de, fr].
				for (Locale mlTargetLocale : mlProject.getTargetLocales()) {

					boolean isLocaleContaintedInSupportedLocales = projectLocalesChecker
							.isLocaleContaintedInSupportedLocales(targetLocales, mlTargetLocale);

					if (isLocaleContaintedInSupportedLocales) {
						supportedLocales.add(mlTargetLocale);
					}

				}
				
				// Projects with no accepted target are left out entirely, so an empty map means no
				// project fits.
				if (!supportedLocales.isEmpty()) {
					mlProjectsSupportedLocales.put(mlProject, supportedLocales);
				}

			}
		}

		return mlProjectsSupportedLocales;
	}

}
