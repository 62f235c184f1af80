/*
 * Declares one query: whether live preview is forbidden for a given project id.
 */
package org.brarimex.editor.preview.services;

public interface CheckLivePreviewService {

	boolean isLivePreviewForbidden(String projectId);
}
