/*
 * Finds the folder holding a local translation memory for one target language of a project.
 * checkParameter rejects a request that has an empty entity id or target locale. getLocation
 * relies on both values being present: it converts the locale string with Locale.get, takes the
 * per-language BlProject for that locale, finds the TM connection descriptor by id in that
 * project's TM configuration, and returns the parent directory of the descriptor's URL.
 */
package org.brarimex.editor.project.desktop.openlocation;

import org.brarimex.editor.commons.utils.FilePathUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.tm.services.LocalTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenTmLocationController extends AbstractOpenLocationController<OpenTmLocationParameter> {

	private static final Logger LOG = LoggerFactory.getLogger(OpenTmLocationController.class);

	@Override
	protected void checkParameter(OpenTmLocationParameter parameter) {
		if (StringUtils.isEmpty(parameter.getEntityId())) {
			throw new ControllerServiceException("Entity id  not sent");
		}
		if (StringUtils.isEmpty(parameter.getTargetLocale())) {
			throw new ControllerServiceException("Target locale not sent");
		}
	}

	@Override
	protected String getLocation(MlProject mlProject, OpenTmLocationParameter parameter) {
		String tmId = parameter.getEntityId();
		String targetLocale = parameter.getTargetLocale();
		Locale targetLanguage = Locale.get(targetLocale);
		BlProject blProject = mlProject.getBlProject(targetLanguage);

		@SuppressWarnings("unchecked")
		TmProjectConfigurationItem configurationItem = blProject
				.getProjectConfigurationItem(TmProjectConfigurationItem.class);
		// The cast expects a local TM descriptor, so a descriptor of any other type for this id
		// ends in a ClassCastException here.
		LocalTmConnectionDescriptor tmDescriptor = (LocalTmConnectionDescriptor) configurationItem
				.getTmConnectionDescriptorById(tmId);

		// The parent of the TM URL is returned rather than the URL itself, so the opened location
		// is the directory that holds the TM.
		return FilePathUtils.provideParentDir(tmDescriptor.getUrl());
	}

	@Override
	protected Logger getLog() {
		return LOG;
	}

}
