/*
 * Builds and opens the dialog for exporting a blacklist. internalHandle looks up the blacklist
 * data and gathers every BlacklistExportType. Under "data" it places a map holding the export
 * types, the target language as blProjectId, and the connection descriptors rendered by the JSON
 * convertor service; the blacklist id and the ancestor type name go beside it at the top level.
 * The dialog is then opened, updated and its state created, in that order. The convertor service
 * is shared state bound through the add/remove methods.
 */
package org.brarimex.editor.blacklistadmin.mvc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistExportType;
import org.brarimex.editor.blacklist.services.BlacklistJsonConvertorService;
import org.brarimex.editor.blacklistadmin.services.BlacklistData;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;

public class LoadExportBlacklistAdminController extends
		AbstractLoadBlacklistDialogDataController
{
	/**
	 * These are the keys of the maps handed to the dialog; renaming them changes what the dialog
	 * receives.
	 */
	protected static final String BL_PROJECT_ID = "blProjectId";
	protected static final String BLACKLIST_ID = "blacklistId";
	protected static final String BLACKLISTS = "blacklists";
	protected static final String RESULT_KEY = "data";
	protected static final String SUPPORTED_EXPORT_TYPES =
			"supportedExportTypes";

	private BlacklistJsonConvertorService _blacklistJsonConvertorService;

	@Override
	public Class<?> getParameterClass()
	{
		return LoadBlacklistAdminDialogDataParameters.class;
	}

	private synchronized BlacklistJsonConvertorService getBlacklistJsonConvertorService()
	{
		return _blacklistJsonConvertorService;
	}

	private Map<String, Object> getData(
			BlacklistData blacklistData,
			BlacklistExportType[] exportTypes)
	{
		Map<String, Object> data = new HashMap<String, Object>();
		data.put(SUPPORTED_EXPORT_TYPES, renderExportTypes(exportTypes));
		// blProjectId carries the string form of the target language, not a project id.
		data.put(BL_PROJECT_ID, blacklistData.getTargetLanguage().toString());
		data.put(BLACKLISTS, renderBlacklistList(blacklistData));

		return data;
	}

	private void openDialog(
			InitDialogData initDialogData,
			Map<String, Object> response)
	{
		WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
		openDialog(dialog, initDialogData);
		updateDialog(dialog, response, initDialogData);

		createState(dialog);
	}

	private List<Object> renderBlacklistList(BlacklistData data)
	{
		// Each descriptor is converted to its own view object; unlike the import dialog, there is
		// no null check on the list.
		List<BlacklistConnectionDescriptor> descriptors =
				provideBlacklistConnectionDescriptors(data);

		List<Object> result = new ArrayList<Object>();
		for (BlacklistConnectionDescriptor descriptor : descriptors)
		{
			result.add(getBlacklistJsonConvertorService().createViewObject(
					descriptor));
		}
		return result;
	}

	/**
	 * Each export type becomes a three-element list [value, description, [extensions...]]; for
	 * example, a type with extensions "a" and "b" yields [value, description, ["a","b"]].
	 */
	private List<Object> renderExportTypes(BlacklistExportType[] exportTypes)
	{
		List<Object> result = new ArrayList<Object>();

		for (BlacklistExportType blacklistExportType : exportTypes)
		{
			List<Object> exportType = new ArrayList<Object>();
			exportType.add(blacklistExportType.getValue());
			exportType.add(blacklistExportType.getDescription());
			List<Object> extensions = new ArrayList<Object>();

			for (String extension : blacklistExportType
					.getSupportedExtensions())
			{
				extensions.add(extension);
			}

			exportType.add(extensions);
			result.add(exportType);
		}

		return result;
	}

	private synchronized
			void
			setBlacklistJsonConvertorService(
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
		// checkParams is called before the cast, so the parameter is checked first.
		checkParams(parameter);

		LoadBlacklistAdminDialogDataParameters param =
				(LoadBlacklistAdminDialogDataParameters) parameter;

		BlacklistData data =
				getBlacklistConnectorRegistryService().getBlacklistData(param
						.getBlacklistId());

		BlacklistExportType[] exportTypes = BlacklistExportType.values();

		Map<String, Object> dialogMap = new HashMap<String, Object>();

		dialogMap.put(RESULT_KEY, getData(data, exportTypes));
		dialogMap.put(BLACKLIST_ID, param.getBlacklistId());
		// The ancestor type name sits at the top level of the dialog map, beside "data", not
		// inside it.
		dialogMap.put("blacklistAncestorType", data
				.getBlacklistAncestor().getName());

		openDialog(param.getInitDialogData(), dialogMap);

		return new ModelAndView(new HashMap<String, String>(), "simpleWuiView");
	}

	@Override
	protected boolean isEligible(BlacklistConnectionDescriptor descriptor)
	{
		// Only validity is required here; selection is not, unlike the import dialog.
		return descriptor.isValid();
	}

	protected void removeBlacklistJsonConvertorService(
			BlacklistJsonConvertorService service)
	{
		// Unbinds only when the removed service is the one currently held.
		if (service.equals(getBlacklistJsonConvertorService()))
		{
			setBlacklistJsonConvertorService(null);
		}
	}
}
