/*
 * Reconnects one invalid GL TM of the project behind an open document and refreshes that
 * document's open dialog. The project is found through the opened XLIFF registry by document id,
 * and the descriptor by TM id. An invalid GL descriptor is rebuilt with the same settings, opened
 * and put in place of the old one. Then all the item's TMs are connected and the configuration is
 * saved. The services are bound and unbound through the add and remove methods, and read through
 * synchronized accessors. Any failure or any other descriptor state ends in an
 * ActionServiceException.
 */
package org.brarimex.editor.tm.actions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.tm.services.GlTmConnectionDescriptor;
import org.brarimex.editor.tm.services.RemoteTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmJsonConvertorService;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.xliff.services.OpenedXliffRegistryService;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReconnectTmActiveProjAction extends
		AbstractTmAction {

	private static final Logger LOG = LoggerFactory.getLogger(ReconnectTmActiveProjAction.class);

	/**
	 * Set and cleared through addTmJsonConvertorService and removeTmJsonConvertorService. It is
	 * read only through the synchronized getter, so a rebinding done on another thread is visible
	 * here.
	 */
	private TmJsonConvertorService _tmJsonConvertorService;

	private OpenedXliffRegistryService _xliffRegistry;

	@Override
	public Class<?> getParameterClass() {
		return ReconnectTmActiveProjActionParameter.class;
	}

	private synchronized TmJsonConvertorService getTmJsonConvertorService() {
		return _tmJsonConvertorService;
	}

	private synchronized OpenedXliffRegistryService getXliffRegistry() {
		return _xliffRegistry;
	}

	private synchronized void setTmJsonConvertorService(final TmJsonConvertorService tmJsonConvertorService) {
		_tmJsonConvertorService = tmJsonConvertorService;
	}

	private synchronized void setXliffRegistry(final OpenedXliffRegistryService xliffRegistry) {
		_xliffRegistry = xliffRegistry;
	}

	/**
	 * Turns every descriptor in the item into JSON and puts the list under "tmItem". The update is
	 * applied only while the dialog with this id is still open; otherwise nothing happens.
	 */
	private void updateDialog(final TmProjectConfigurationItem tmItem, final String dialogId) {
		final Map<String, Object> updateDialogMap = new HashMap<>();
		final List<Object> array = new ArrayList<>();

		final Set<String> keys = tmItem.getTmIds();
		for (final String key : keys) {
			final TmConnectionDescriptor descriptor = tmItem.getTmConnectionDescriptorById(key);
			array.add(getTmJsonConvertorService().toJSON(descriptor));
		}
		updateDialogMap.put("tmItem", array);

		final WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
		final InitDialogData initDialogData = dialog.getOpenedDialogProperties(dialogId);
		if (initDialogData != null) {
			atomicUpdateDialog(dialog, updateDialogMap, initDialogData);
		}
	}

	protected void addTmJsonConvertorService(final TmJsonConvertorService tmJsonConvertorService) {
		setTmJsonConvertorService(tmJsonConvertorService);
	}

	protected void addXliffRegistryService(final OpenedXliffRegistryService service) {
		setXliffRegistry(service);
	}

	@Override
	protected void checkParameter(final Object parameter) throws ActionServiceException {
		// All three ids must be non-empty. The document id selects the project, the TM id selects
		// the descriptor, and the dialog id selects the dialog refreshed after success.
		final ReconnectTmActiveProjActionParameter param = (ReconnectTmActiveProjActionParameter) parameter;

		final String docId = param.getDocId();
		if (StringUtils.isEmpty(docId)) {
			throw new ActionServiceException("docId should be specified");
		}

		final String dialogId = param.getDialogId();
		if (StringUtils.isEmpty(dialogId)) {
			throw new ActionServiceException("dialogId should be specified");
		}

		final String tmId = param.getTmId();
		if (StringUtils.isEmpty(tmId)) {
			throw new ActionServiceException("tmId should be specified");
		}
	}

	@Override
	protected void longProcess(final ProgressActionData progressActionData) throws ActionServiceException {
		final ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
		// notify that we started action
		notifyStart(progressActionData);

		final ReconnectTmActiveProjActionParameter param = (ReconnectTmActiveProjActionParameter) progressActionData
				.getActionParam();

		final BlProject blProject = getXliffRegistry().getDocumentHolder(param.getDocId()).getBlProject();
		checkBlProject(blProject);

		final TmProjectConfigurationItem tmItem = blProject
				.getProjectConfigurationItem(TmProjectConfigurationItem.class);
		// The TM list comes from the bilingual project, while the TM options come from its parent
		// ML project.
		final TmOptionsConfigurationItem tmOptionsItem = blProject.getMlProject()
				.getProjectConfigurationItem(TmOptionsConfigurationItem.class);

		if (tmItem == null) {
			throw new ActionServiceException("No TmProjectConfigurationItem found", false);
		}

		boolean updateDialogNeeded = false;

		final String tmId = param.getTmId();
		final TmConnectionDescriptor descriptor = tmItem.getTmConnectionDescriptorById(tmId);

		// Only a descriptor that is both invalid and a GL descriptor is rebuilt. Any other case,
		// including an invalid descriptor of another type, goes to the else branch.
		if (!descriptor.isValid() && descriptor instanceof GlTmConnectionDescriptor) {
			final GlTmConnectionDescriptor connectionDescriptor = (GlTmConnectionDescriptor) descriptor;

			final String url = connectionDescriptor.getUrl();
			final String symbolicName = connectionDescriptor.getSymbolicName();
			final Locale sourceLocale = connectionDescriptor.getSourceLocale();
			final Locale targetLocale = connectionDescriptor.getTargetLocale();
			final boolean readOnly = connectionDescriptor.isReadOnly();
			// Every setting is copied from the old descriptor except selection, which is forced
			// on.
			final boolean selected = true;
			final boolean primary = connectionDescriptor.isPrimary();
			final boolean encryptConnection = connectionDescriptor.isEncryptConnection();
			final boolean useCleanupPassword = connectionDescriptor.isUseCleanupPassword();
			// The cleanup password is passed only when its flag is set; otherwise the new
			// descriptor gets null.
			final String cleanupPassword = useCleanupPassword ? connectionDescriptor.getCleanupPassword() : null;
			final boolean useObfuscatedUrl = connectionDescriptor.isUseObfuscatedUrl();

			final GlTmConnectionDescriptor gltmDescriptor = getTmService().createGlTmDescriptor(url, symbolicName,
					sourceLocale, targetLocale, readOnly, selected, primary, encryptConnection, cleanupPassword,
					useObfuscatedUrl);

			try {
				final RemoteTmConnectionDescriptor newDescriptor = (RemoteTmConnectionDescriptor) getTmService()
						.openDescriptor(gltmDescriptor, true, monitor, tmOptionsItem);
				// Order matters: the new descriptor replaces the old one under the same id before
				// all TMs are connected, and the configuration is saved only after both steps
				// succeed.
				getTmService().updateTm(tmItem, tmId, newDescriptor, tmOptionsItem);
				getTmService().connectToTms(tmItem, null, tmOptionsItem);
				blProject.updateProjectConfigurationItem(tmItem);
				updateDialogNeeded = true;
			} catch (final TmServiceException e) {
				LOG.error(e.getMessage(), e);
				throw new ActionServiceException(Messages.getString("ReconnectTmActiveProjAction.0"), true);
			}

			if (updateDialogNeeded) {
				updateDialog(tmItem, param.getDialogId());
			}

			// Reached only on success. An exception above leaves the monitor without this call.
			monitor.finished();

		} else {
			throw new ActionServiceException(
					String.format("tm with id: %s is valid, reconnection is not needed (button should be disabled)",
							tmId),
					false);
		}
	}

	/**
	 * The service is cleared only if it equals the bound one, so unbinding an old instance does
	 * not drop a newer binding.
	 */
	protected void removeTmJsonConvertorService(final TmJsonConvertorService service) {
		if (service.equals(getTmJsonConvertorService())) {
			setTmJsonConvertorService(null);
		}
	}

	protected void removeXliffRegistryService(final OpenedXliffRegistryService service) {
		if (service.equals(getXliffRegistry())) {
			setXliffRegistry(null);
		}
	}
}
