/*
 * Records sources for which live preview is forbidden and answers lookups.
 */
package org.brarimex.editor.preview.services;

public interface LivePreviewForbidService {

    public void addSourceToForbidden(String source);

    public boolean isLivePreviewForbidden(String source);

}
