/*
 * Builds and opens the dialog for importing terms into a blacklist. internalHandle looks up the
 * blacklist data and gathers every BlacklistTermImportPolicy and BlacklistImportType.
 * createViewObject packs these with the target language, the rendered connection descriptors and
 * the ancestor type name into the "data" entry, next to a fixed status of "ok". The dialog is then
 * opened, updated with that map and its state created, in that order. Descriptors are converted by
 * a JSON convertor service that is bound and unbound through the add/remove methods.
 */
package org.brarimex.editor.blacklistadmin.mvc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistImportType;
import org.brarimex.editor.blacklist.services.BlacklistJsonConvertorService;
import org.brarimex.editor.blacklist.services.BlacklistTermImportPolicy;
import org.brarimex.editor.blacklistadmin.services.BlacklistData;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoadImportBlacklistAdminController extends
		AbstractLoadBlacklistDialogDataController
{
	protected static final Logger LOG =
			LoggerFactory.getLogger(LoadImportBlacklistAdminController.class);
	protected static final String RESULT_KEY = "data";

	private BlacklistJsonConvertorService _blacklistJsonConvertorService;

	@Override
	public Class<?> getParameterClass()
	{
		return LoadBlacklistAdminDialogDataParameters.class;
	}

	private HashMap<String, Object> createViewObject(
			BlacklistData data,
			BlacklistTermImportPolicy[] importPolicies,
			BlacklistImportType[] importTypes)
	{
		// The import dialog reads these keys: supportedImportTypes, blProjectId (the target
		// language string), blacklists, blacklistImportOptions and blacklistAncestorType.
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("supportedImportTypes", renderSupportedImportTypes(importTypes));
		result.put("blProjectId", data.getTargetLanguage().toString());
		result.put("blacklists", renderBlacklistList(data));
		result.put("blacklistImportOptions", renderTermImportOptions(importPolicies));
		result.put("blacklistAncestorType", data
				.getBlacklistAncestor().getName());

		return result;
	}

	private synchronized BlacklistJsonConvertorService getBlacklistJsonConvertorService()
	{
		return _blacklistJsonConvertorService;
	}

	private void openDialog(
			InitDialogData initDialogData,
			Map<String, Object> response)
	{
		// The order is the same as in the other dialogs: open, update with the map, then create
		// state.
		WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
		openDialog(dialog, initDialogData);
		updateDialog(dialog, response, initDialogData);

		createState(dialog);
	}

	private List<Object> renderBlacklistList(BlacklistData data)
	{
		List<BlacklistConnectionDescriptor> descriptors =
				provideBlacklistConnectionDescriptors(data);

		List<Object> result = new ArrayList<Object>();
		// A null descriptor list yields an empty list instead of failing.
		if (descriptors != null)
		{
			for (BlacklistConnectionDescriptor descriptor : descriptors)
			{
				result.add(getBlacklistJsonConvertorService()
						.createViewObject(descriptor));
			}
		}
		return result;
	}

	/**
	 * Each import type becomes [value, description, [extensions...]]; for example, a type
	 * supporting "csv" and "txt" gives [value, description, ["csv","txt"]].
	 */
	private List<Object> renderSupportedImportTypes(BlacklistImportType[] importTypes)
	{
		List<Object> result = new ArrayList<Object>();

		for (BlacklistImportType blacklistImportType : importTypes)
		{
			List<Object> importType = new ArrayList<Object>();
			importType.add(blacklistImportType.getValue());
			importType.add(blacklistImportType.getDescription());
			List<Object> extensions = new ArrayList<Object>();

			for (String extension : blacklistImportType.getSupportedExtensions())
			{
				extensions.add(extension);
			}

			importType.add(extensions);
			result.add(importType);
		}

		return result;
	}

	/**
	 * Unlike the import types, each policy is a two-element list [value, description] with no
	 * extensions.
	 */
	private List<Object> renderTermImportOptions(BlacklistTermImportPolicy[] importPolicies)
	{
		List<Object> result = new ArrayList<Object>();

		for (BlacklistTermImportPolicy termAddingPolicy : importPolicies)
		{
			List<Object> policy = new ArrayList<Object>();
			policy.add(termAddingPolicy.getValue());
			policy.add(termAddingPolicy.getDescription());
			result.add(policy);
		}

		return result;
	}

	private synchronized void setBlacklistJsonConvertorService(
			BlacklistJsonConvertorService blacklistJsonConvertorService)
	{
		_blacklistJsonConvertorService = blacklistJsonConvertorService;
	}

	protected void addBlacklistJsonConvertorService(
			BlacklistJsonConvertorService service)
	{
		setBlacklistJsonConvertorService(service);
	}

	@Override
	protected ModelAndView internalHandle(Object parameter)
	{
		checkParams(parameter);

		LoadBlacklistAdminDialogDataParameters param =
				(LoadBlacklistAdminDialogDataParameters) parameter;

		BlacklistData data =
				getBlacklistConnectorRegistryService().getBlacklistData(param
						.getBlacklistId());

		if (LOG.isTraceEnabled())
		{
			LOG.trace("rendering data for import blacklist view");
		}

		// All declared policies and types are offered; no filtering happens here.
		BlacklistTermImportPolicy[] importPolicies =
				BlacklistTermImportPolicy.values();
		BlacklistImportType[] importTypes = BlacklistImportType.values();

		Map<String, Object> dialogMap = new HashMap<String, Object>();
		// The status is fixed to "ok"; nothing in this method sets another value.
		dialogMap.put("status", "ok");
		dialogMap.put(RESULT_KEY, createViewObject(data, importPolicies, importTypes));

		openDialog(param.getInitDialogData(), dialogMap);

		return new ModelAndView(new HashMap<String, String>(), "simpleWuiView");
	}

	@Override
	protected boolean isEligible(BlacklistConnectionDescriptor descriptor)
	{
		// Import targets must be both valid and selected, which is stricter than the export and
		// add-term dialogs, where any valid descriptor is accepted.
		return descriptor.isValid() && descriptor.isSelected();
	}

	protected void removeBlacklistJsonConvertorService(
			BlacklistJsonConvertorService service)
	{
		// Clears the field only when the removed service is the one currently bound; the service
		// argument must not be null, or equals throws.
		if (service.equals(getBlacklistJsonConvertorService()))
		{
			setBlacklistJsonConvertorService(null);
		}
	}
}
