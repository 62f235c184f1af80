package org.brarimex.editor.blacklistadmin.mvc;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

/**
 * Request holder shared by the import and export dialog controllers.
 */
public class LoadBlacklistAdminDialogDataParameters extends AbstractWuiControllerParameter
{
	private String _blacklistId;
	private InitDialogData _initDialogData;
	/**
	 * Neither shown controller reads the project id, the modify flag or the target locale; those
	 * two controllers use only the blacklist id and dialog data.
	 */
	private String _mlProjectId;
	/**
	 * Defaults to false when never set.
	 */
	private boolean _modify;
	private String _targetLocale;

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
	 * @return the _mlProjectId
	 */
	public String getMlProjectId()
	{
		return _mlProjectId;
	}

	/**
	 * @return the _targetLocale
	 */
	public String getTargetLocale()
	{
		return _targetLocale;
	}

	/**
	 * @return the _modify
	 */
	public boolean isModify()
	{
		return _modify;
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

	/**
	 * @param mlProjectId
	 *            the _mlProjectId to set
	 */
	public void setMlProjectId(String mlProjectId)
	{
		_mlProjectId = mlProjectId;
	}

	/**
	 * @param modify
	 *            the _modify to set
	 */
	public void setModify(boolean modify)
	{
		_modify = modify;
	}

	/**
	 * @param targetLocale
	 *            the _targetLocale to set
	 */
	public void setTargetLocale(String targetLocale)
	{
		_targetLocale = targetLocale;
	}
}
