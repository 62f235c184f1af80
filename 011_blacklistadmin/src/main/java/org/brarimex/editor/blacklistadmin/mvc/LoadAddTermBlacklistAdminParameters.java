package org.brarimex.editor.blacklistadmin.mvc;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

/**
 * Request holder for the add-term dialog: the target blacklist and the data used to open the
 * dialog.
 */
public class LoadAddTermBlacklistAdminParameters extends AbstractWuiControllerParameter
{
	/**
	 * Both fields are null until set; no setter checks its argument.
	 */
	private String _blacklistId;
	private InitDialogData _initDialogData;

	/**
	 * @return the _blacklistId
	 */
	public String getBlacklistId()
	{
		return _blacklistId;
	}

	/**
	 * @return the _initDialogData
	 */
	public InitDialogData getInitDialogData()
	{
		return _initDialogData;
	}

	/**
	 * @param blacklistId
	 *            the _blacklistId to set
	 */
	public void setBlacklistId(String blacklistId)
	{
		_blacklistId = blacklistId;
	}

	/**
	 * @param initDialogData
	 *            the _initDialogData to set
	 */
	public void setInitDialogData(InitDialogData initDialogData)
	{
		_initDialogData = initDialogData;
	}
}
