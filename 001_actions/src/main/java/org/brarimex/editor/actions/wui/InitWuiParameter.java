/*
 * Carries the init request's data into InitWuiController. It holds the main and background JS
 * function names, which that controller requires, the process-started and process-finished
 * function names, which it does not check, and one InitDialogData per dialog in FrequentDialog's
 * sorted order. The dialogs array is stored and returned as given.
 */
package org.brarimex.editor.actions.wui;

import org.brarimex.editor.browserwindow.services.InitDialogData;

public class InitWuiParameter
{

	private String _commonJsBackgroundFunction;
	private String _commonJsFunction;
	private String _commonJsProcessFinishedFunction;
	private String _commonJsProcessStartedFunction;
	private InitDialogData[] _dialogs;

	public String getCommonJsBackgroundFunction()
	{
		return _commonJsBackgroundFunction;
	}

	public String getCommonJsFunction()
	{
		return _commonJsFunction;
	}

	public String getCommonJsProcessFinishedFunction()
	{
		return _commonJsProcessFinishedFunction;
	}

	public String getCommonJsProcessStartedFunction()
	{
		return _commonJsProcessStartedFunction;
	}

	public InitDialogData[] getDialogs()
	{
		return _dialogs;
	}
	
	public void setCommonJsBackgroundFunction(String commonJsBackgroundFunction)
	{
		_commonJsBackgroundFunction = commonJsBackgroundFunction;
	}

	public void setCommonJsFunction(String commonJsFunction)
	{
		_commonJsFunction = commonJsFunction;
	}
	
	/**
	 * The argument is stored as the process-finished function despite its parameter name.
	 */
	public void setCommonJsProcessFinishedFunction(String releaseProcessFunction)
	{
		_commonJsProcessFinishedFunction = releaseProcessFunction;
	}
	
	public void setCommonJsProcessStartedFunction(String commonJsProcessStartedFunction)
	{
		_commonJsProcessStartedFunction = commonJsProcessStartedFunction;
	}

	public void setDialogs(InitDialogData[] dialogs)
	{
		_dialogs = dialogs;
	}
}
