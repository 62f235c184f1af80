/*
 * Final fields pair a source locale and a target locale with a list of XLIFF file descriptions.
 * The constructor stores the list reference as passed, so later changes to that list show through
 * getXliffFileInfos.
 */
package org.brarimex.editor.project.services.model;

import java.util.List;

public class BlProjectInfo {

    private final List<XliffFileInfo> _xliffFileInfos;

    private final String _sourceLocale;
    
    private final String _targetLocale;

    public BlProjectInfo(List<XliffFileInfo> xliffFileInfos,
	    String sourceLocale, String targetLocale) {
	_xliffFileInfos = xliffFileInfos;
	_sourceLocale = sourceLocale;
	_targetLocale = targetLocale;
    }

    public String getSourceLocale() {
	return _sourceLocale;
    }
    
    public String getTargetLocale() {
	return _targetLocale;
    }

    public List<XliffFileInfo> getXliffFileInfos() {
	return _xliffFileInfos;
    }

}
