/*
 * Handles the request that opens the dialog for adding a term to a blacklist. internalHandle looks
 * up the blacklist data by id, keeps the valid connection descriptors via isEligible, and converts
 * them with the injected JSON convertor service into the dialog's "data" entry. It then opens,
 * fills and records state for the WUI dialog. The convertor service is bound and unbound through
 * the add/remove methods, and synchronized accessors guard the shared field.
 */
package org.brarimex.editor.blacklistadmin.mvc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistJsonConvertorService;
import org.brarimex.editor.blacklistadmin.services.BlacklistData;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;

public class LoadAddTermBlacklistAdminController extends AbstractLoadBlacklistDialogDataController
{
	private BlacklistJsonConvertorService _blacklistJsonConvertorService;

	@Override
	public Class<?> getParameterClass()
	{
		return LoadAddTermBlacklistAdminParameters.class;
	}

	private synchronized BlacklistJsonConvertorService getBlacklistJsonConvertorService()
	{
		return _blacklistJsonConvertorService;
	}

	/**
	 * Order matters: the dialog is opened first, then updated with the response map, and only then
	 * is its state created.
	 */
	private void openDialog(
			InitDialogData initDialogData,
			Map<String, Object> response)
	{
		WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);

		openDialog(dialog, initDialogData);

		updateDialog(dialog, response, initDialogData);

		createState(dialog);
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
		LoadAddTermBlacklistAdminParameters param = (LoadAddTermBlacklistAdminParameters) parameter;

		BlacklistData data = getBlacklistConnectorRegistryService().getBlacklistData(param.getBlacklistId());

		List<BlacklistConnectionDescriptor> descriptors =
				provideBlacklistConnectionDescriptors(data);

		Map<String, Object> dialogMap = new HashMap<String, Object>();

		// The whole descriptor list is converted as one view object; if no convertor service is
		// bound, the getter returns null and this call throws a NullPointerException.
		dialogMap.put("data", getBlacklistJsonConvertorService().createViewObject(descriptors));

		openDialog(param.getInitDialogData(), dialogMap);

		return new ModelAndView(new HashMap<String, String>(), "simpleWuiView");
	}

	@Override
	protected boolean isEligible(BlacklistConnectionDescriptor descriptor)
	{
		/*
		 * valid services only.
		 */
		return descriptor.isValid();
	}

	/**
	 * Throws ControllerServiceException when the project manager has no project for the id, so
	 * callers never receive null.
	 */
	protected MlProject provideMlProject(String mlProjectId)
	{
		ProjectManagerService projectManagerService =
				ContextHolder.getContext().getProjectManager();
		MlProject mlProject = projectManagerService.getMlProject(mlProjectId);

		if (mlProject == null)
		{
			throw new ControllerServiceException("MlProject for specified mlProjectId is null");
		}

		return mlProject;
	}

	protected ProjectManagerService provideProjectManager()
	{
		return ContextHolder.getContext().getProjectManager();
	}

	protected void removeBlacklistJsonConvertorService(
			BlacklistJsonConvertorService service)
	{
		// Clears the field only if the service being removed is the one currently bound; removing
		// a different instance leaves the field in place.
		if (service.equals(getBlacklistJsonConvertorService()))
		{
			setBlacklistJsonConvertorService(null);
		}
	}
}
