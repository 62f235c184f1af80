/*
 * Adds an existing local glossary directory to the quick-tools glossary list. On desktop the
 * directory comes from a native dialog, and its parent is saved as the next starting location;
 * elsewhere it comes from the parameter after checkParameter has confirmed an existing directory.
 * longProcess prepares the path, reads the Solr header for name and locales and rejects headers
 * that are not of local-glossary type. It then creates and opens a descriptor and adds it to
 * QtGlossaryConfigurationItem. A new entry is saved and pushed to the QtGlossaryElement, while a
 * duplicate only shows a warning.
 */
package org.brarimex.editor.quicktools.glossary;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.LocalGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryService;
import org.brarimex.editor.glossary.services.GlossaryServiceException;
import org.brarimex.editor.glossary.services.LocalGlossaryPathPreparator;
import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogService;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialog.utils.ConfigUtils;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.services.items.QtGlossaryConfigurationItem;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.QtGlossaryElement;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.commonlayer.model.SolrServerHeader;
import org.brarimex.tm3.commonlayer.model.SolrServerType;
import org.brarimex.tm3.solr.CoresRepositoryManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtAddLocalGlossaryAction extends AbstractWuiAction {

	private static final Logger LOG = LoggerFactory.getLogger(QtAddLocalGlossaryAction.class);

	protected static final String CANT_LOAD_GLOSSARY_VIEWABLE = Messages.getString("QtAddLocalGlossaryAction.2"); //$NON-NLS-1$

	protected static final String DIALOG_TITLE_VIEWABLE = Messages.getString("QtAddLocalGlossaryAction.3"); //$NON-NLS-1$
	
	protected static final String GLOSSARY_ALREADY_ADDED_VIEWABLE = Messages.getString("QtAddLocalGlossaryAction.4"); //$NON-NLS-1$

	protected static final String GLOSSARY_PATH_BAD_VIEWABLE = Messages.getString("QtAddLocalGlossaryAction.0"); //$NON-NLS-1$

	protected static final String GLOSSARY_PATH_PARAMETER_NULL = "Parameter glossaryPath is null."; //$NON-NLS-1$

	protected static final String GLOSSARY_TYPE_BAD_VIEWABLE = Messages.getString("QtAddLocalGlossaryAction.1"); //$NON-NLS-1$

	protected static final String SELECTED_FILE_NOT_DIRECTORY = "Selected file isn't a directory."; //$NON-NLS-1$

	protected static final String USER_CANCELED_ACTION = "User canceled action"; //$NON-NLS-1$

	/**
	 * Service references are set and cleared through the add and remove hooks and read through
	 * synchronized accessors, so a reference set on one thread is seen by the thread running the
	 * action.
	 */
	private AppResourcesService _appResourcesService;

	private GlossaryService _glossaryService;

	private NativeFileDialogService _nativeFileDialogService;

	@Override
	public Class<?> getParameterClass() {
		return QtAddLocalGlossaryParameter.class;
	}

	private synchronized AppResourcesService getAppResourcesService() {
		return _appResourcesService;
	}

	private synchronized GlossaryService getGlossaryService() {
		return _glossaryService;
	}

	private synchronized NativeFileDialogService getNativeFileDialogService() {
		return _nativeFileDialogService;
	}

	private ProjectManagerService getProjectManager() {
		return ContextHolder.getContext().getProjectManager();
	}

	/**
	 * Opens a directory dialog and returns the absolute path of the chosen directory, throwing
	 * instead of returning when the user cancels or picks something else.
	 */
	private String openNativeDialog(ProjectPathsConfigurationItem projectPathsConfigurationItem) {
		NativeFileDialogConfig config = new NativeFileDialogConfig();
		config.setTitle(DIALOG_TITLE_VIEWABLE);
		config.setStyle(NativeFileDialogStyle.DIRECTORY_OPEN);

		String location = projectPathsConfigurationItem.getGlossaryPath();

		// With no remembered location the app glossaries directory is used; if resolving it fails
		// the error is only logged and location keeps its empty value.
		if (StringUtils.isEmpty(location)) {
			try {
				location = getAppResourcesService().getGlossariesDir().getAbsolutePath();
			} catch (IOException e) {
				LOG.error(e.getMessage());
			}
		}

		ConfigUtils.setInitialDir(config, location);
		String[] result = getNativeFileDialogService().open(config);

		// An empty result or an empty first path counts as a cancel; a chosen path that is not a
		// directory is rejected with a non-viewable message.
		if ((result.length == 0) || StringUtils.isEmpty(result[0])) {
			throw new ActionServiceException(USER_CANCELED_ACTION);
		}
		
		File resultDir = new File(result[0]);
		if(!resultDir.isDirectory()) {
			throw new ActionServiceException(SELECTED_FILE_NOT_DIRECTORY);
		}
		
		return resultDir.getAbsolutePath();
	}

	private synchronized void setAppResourcesService(AppResourcesService appResourcesService) {
		_appResourcesService = appResourcesService;
	}

	private synchronized void setGlossaryService(GlossaryService glossaryService) {
		_glossaryService = glossaryService;
	}

	private synchronized void setNativeFileDialogService(NativeFileDialogService nativeFileDialogService) {
		_nativeFileDialogService = nativeFileDialogService;
	}

	private void updateQtGlossariesWuiElement(GlossaryConnectionDescriptor descriptor) {
		QtGlossaryElement qtGlossariesElement = getWuiElementHolder()
				.getElement(QtGlossaryElement.class);

		qtGlossariesElement.setAddedGlossaries(Collections.singletonList(descriptor));

		createState(qtGlossariesElement);
	}

	/**
	 * Injection hooks that store a service through the synchronized setters; the remove hooks
	 * below clear it again.
	 */
	protected void addAppResourcesService(AppResourcesService service) {
		setAppResourcesService(service);
	}

	protected void addGlossaryService(GlossaryService service) {
		setGlossaryService(service);
	}

	protected void addNativeFileDialogService(NativeFileDialogService service) {
		setNativeFileDialogService(service);
	}

	@Override
	protected void checkParameter(Object parameter) throws ActionServiceException {
		QtAddLocalGlossaryParameter param = (QtAddLocalGlossaryParameter) parameter;
		// Desktop requests skip these checks because the dialog in longProcess supplies and checks
		// the directory; an empty path is rejected just like a null one.
		if (!ContextHolder.getContext().isDesktop()) {
			if (StringUtils.isEmpty(param.getGlossaryPath())) {
				throw new ActionServiceException(GLOSSARY_PATH_PARAMETER_NULL);
			}
			File file = new File(param.getGlossaryPath());
			if (!file.exists()) {
				throw new ActionServiceException(GLOSSARY_PATH_BAD_VIEWABLE, true);
			}

			if (!file.isDirectory()) {
				throw new ActionServiceException(GLOSSARY_TYPE_BAD_VIEWABLE, true);
			}
		}
	}

	@Override
	protected void longProcess(final ProgressActionData progressActionData) throws ActionServiceException {
		QtAddLocalGlossaryParameter param = (QtAddLocalGlossaryParameter) progressActionData.getActionParam();

		UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
				.getCurrentApplicationConfigurationItemHolder();
		String glossaryPath;
		if (ContextHolder.getContext().isDesktop()) {
			ProjectPathsConfigurationItem projectPathsConfigurationItem = currentApplicationItemHolder
					.getProjectConfigurationItem(ProjectPathsConfigurationItem.class);

			glossaryPath = openNativeDialog(projectPathsConfigurationItem);

			// The parent of the chosen directory is stored, so after picking glossaries/legal the
			// next dialog starts in glossaries.
			String glossaryParentDirPath = new File(glossaryPath).getParent();

			projectPathsConfigurationItem.setGlossaryPath(glossaryParentDirPath);

			currentApplicationItemHolder.updateProjectConfigurationItem(projectPathsConfigurationItem);
		} else {
			glossaryPath = param.getGlossaryPath();
		}

		// The monitor and notifyStart come only after the dialog, so a cancel ends the action
		// before any progress is reported.
		ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);

		notifyStart(progressActionData);

		// Every later step uses the path returned here rather than the one chosen or passed in.
		glossaryPath = new LocalGlossaryPathPreparator().checkAndPrepareExistingLocalGlossaryPath(glossaryPath);

		// Name and locales are filled from the glossary's own header; the descriptor is always
		// created writable and selected.
		String symbolicName = null;
		Locale sourceLocale = null;
		Locale targetLocale = null;
		boolean readOnly = false;
		boolean selected = true;
		SolrServerHeader header = null;

		try {
			CoresRepositoryManager manager = new CoresRepositoryManager();
			
			// A load failure becomes a viewable cannot-load message that keeps the TmException as
			// its cause.
			header = manager.loadSolrHeader(glossaryPath);

			symbolicName = header.getConnectionName();
			sourceLocale = header.getSource();
			targetLocale = header.getTarget();

		} catch (TmException e) {
			throw new ActionServiceException(CANT_LOAD_GLOSSARY_VIEWABLE, e, true);
		}

		// A readable header of any other server type is rejected with the same message, so only
		// local glossaries get added.
		if (!header.getType().equals(SolrServerType.LOCAL_GLOSSARY)) {
			throw new ActionServiceException(CANT_LOAD_GLOSSARY_VIEWABLE, true);
		}

		try {
			LocalGlossaryConnectionDescriptor localDescriptor = getGlossaryService().createLocalGlossaryDescriptor(glossaryPath,
					symbolicName, sourceLocale, targetLocale, readOnly, selected);

			// Opening runs under the progress monitor created above; a GlossaryServiceException
			// from this call or from creation is mapped in the catch below.
			GlossaryConnectionDescriptor descriptor = getGlossaryService().openDescriptor(localDescriptor, true,
					monitor);

			QtGlossaryConfigurationItem qtGlossaryItem = currentApplicationItemHolder
					.getProjectConfigurationItem(QtGlossaryConfigurationItem.class);

			// A null id marks a glossary already in the list: the configuration is then not saved,
			// the web element is not updated, and a warning dialog is shown instead.
			String glossaryId = qtGlossaryItem.addGlossaryConnectionDescriptor(descriptor);

			if (glossaryId != null) {
			currentApplicationItemHolder.updateProjectConfigurationItem(qtGlossaryItem);

			updateQtGlossariesWuiElement(descriptor);
			} else {
				displaySimpleMessage(progressActionData, WuiMessageDialogParam.DialogType.WARNING, WuiMessageDialogParam.WARNING_TITLE_VIEWABLE, GLOSSARY_ALREADY_ADDED_VIEWABLE);
			}
				
		} catch (GlossaryServiceException e) {
			// Viewable service messages reach the user unchanged; any other service failure shows
			// the generic cannot-load message.
			throw new ActionServiceException(e.isViewable() ? e.getMessage() : CANT_LOAD_GLOSSARY_VIEWABLE, e, true);
		}
	}

	/**
	 * Each remove hook clears the reference only when the departing service equals the one held,
	 * so removing a stale service leaves a newer one in place.
	 */
	protected void removeAppResourcesService(AppResourcesService service) {
		if (getAppResourcesService().equals(service)) {
			setAppResourcesService(null);
		}
	}

	protected void removeGlossaryService(GlossaryService service) {
		if (service.equals(getGlossaryService())) {
			setGlossaryService(null);
		}
	}

	protected void removeNativeFileDialogService(NativeFileDialogService service) {
		if (service.equals(getNativeFileDialogService())) {
			setNativeFileDialogService(null);
		}
	}
}
