/*
 * Finds the folder holding one XLIFF document of a project for a given target language.
 * checkParameter rejects a request that has an empty entity id or target locale. getLocation
 * relies on both values: it converts the locale string with Locale.get, takes the per-language
 * BlProject, and finds the XLIFF descriptor by id in that project's XLIFF files configuration. It
 * returns the parent directory of the document's absolute path.
 */
package org.brarimex.editor.project.desktop.openlocation;

import org.brarimex.editor.commons.utils.FilePathUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.xliff.project.config.XliffDocumentDescriptor;
import org.brarimex.editor.xliff.project.config.XliffFilesProjectConfigurationItem;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenXliffFileLocationController extends AbstractOpenLocationController<OpenXliffFileLocationParameter> {

	private static final Logger LOG = LoggerFactory.getLogger(OpenXliffFileLocationController.class);

	@Override
	protected void checkParameter(OpenXliffFileLocationParameter parameter) {
		if (StringUtils.isEmpty(parameter.getEntityId())) {
			throw new ControllerServiceException("Entity id  not sent");
		}
		if (StringUtils.isEmpty(parameter.getTargetLocale())) {
			throw new ControllerServiceException("Target locale not sent");
		}
	}

	@Override
	protected String getLocation(MlProject mlProject, OpenXliffFileLocationParameter parameter) {
		String xliffId = parameter.getEntityId();
		String targetLocale = parameter.getTargetLocale();
		Locale targetLanguage = Locale.get(targetLocale);
		BlProject blProject = mlProject.getBlProject(targetLanguage);

		@SuppressWarnings("unchecked")
		XliffFilesProjectConfigurationItem configurationItem = blProject
				.getProjectConfigurationItem(XliffFilesProjectConfigurationItem.class);
		XliffDocumentDescriptor xliffDescriptor = configurationItem.getXliffDescriptorById(xliffId);
		// The descriptor needs the BlProject to build an absolute path, and the parent of that
		// path is the result.
		return FilePathUtils.provideParentDir(xliffDescriptor.getAbsoluteXliffPath(blProject));
	}

	@Override
	protected Logger getLog() {
		return LOG;
	}

}
