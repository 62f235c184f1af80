/*
 * Configures a native open dialog for picking the file to import into a translation memory,
 * filtered by the extensions of the requested import type. The import type comes from
 * SelectImportTmFileParam. The last chosen path is stored as the import TM file path of the
 * project paths configuration item, so it stays apart from the export and directory paths.
 */
package org.brarimex.editor.tm.desktop.actions;

import java.util.Arrays;
import java.util.List;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialog.utils.ConfigUtils;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogAction;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;
import org.brarimex.editor.tm.services.ETmImportType;
import org.brarimex.editor.webserver.services.ActionServiceException;

public class SelectImportTmFile extends AbstractSingleFileDialogAction {

	@Override
	public Class<?> getParameterClass() {
		return SelectImportTmFileParam.class;
	}

	@Override
	protected void additionalConfiguration(NativeFileDialogConfig config, AbstractSingleFileDialogActionParam parameter) {
		config.setStyle(NativeFileDialogStyle.FILE_OPEN);
		SelectImportTmFileParam param = (SelectImportTmFileParam) parameter;
		String importType = param.getImportType();
		ETmImportType type;
		// A parse failure for the import type name is wrapped in ActionServiceException, as the
		// export action does for its type.
		try {
			type = ETmImportType.parse(importType);
		} catch (IllegalArgumentException e) {
			throw new ActionServiceException(e);
		}
		// The type's extension value is wrapped with Arrays.asList so the list form of
		// setSupportedExtensions receives it.
		List<String> supportedExtensions = Arrays.asList(type.getSupportedExtension());
		ConfigUtils.setSupportedExtensions(config, supportedExtensions, supportedExtensions, false, false);
	}

	@Override
	protected void checkParameter(Object parameter) throws ActionServiceException {
		SelectImportTmFileParam param = (SelectImportTmFileParam) parameter;
		String importType = param.getImportType();
		// Unlike the export action, this check goes through StringUtils.isEmpty and reports a
		// localized message from the Messages bundle.
		if (StringUtils.isEmpty(importType)) {
			throw new ActionServiceException(Messages.getString("SelectImportTmFile.0"), true);
		}
	}

	@Override
	protected String getSavedPath() {
		return getProjectPathsConfigurationItem().getImportTmFilePath();
	}

	@Override
	protected void setSelectedPath(String path) {
		getProjectPathsConfigurationItem().setImportTmFilePath(path);
	}

}
