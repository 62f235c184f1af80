/*
 * Mutable holder of an id array and a target language. The setter keeps the passed array itself,
 * so later edits by the caller stay visible here.
 */
package org.brarimex.editor.project.services.model;

public class GridItem {

    private String[] _ids;

    private String _targetLanguage;

    public String[] getIds() {
	return _ids;
    }

    public String getTargetLanguage() {
	return _targetLanguage;
    }

    public void setIds(String[] ids) {
	_ids = ids;
    }

    public void setTargetLanguage(String targetLanguage) {
	_targetLanguage = targetLanguage;
    }
}
