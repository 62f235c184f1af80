/*
 * Strategy exposing one read-write flag for hiding search-opened files.
 */
package org.brarimex.editor.xliff.services.strategy;

public interface FindReplaceStrategy extends XliffFeatureStrategy {

	boolean isHideSearchOpenedFiles();

	void setHideSearchOpenedFiles(boolean hideSearchOpenedFiles);

}
