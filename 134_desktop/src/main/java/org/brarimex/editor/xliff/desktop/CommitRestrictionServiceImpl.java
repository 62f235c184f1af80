/*
 * Desktop policy for commit restrictions: the warning about a missing translation memory is always
 * shown.
 */
package org.brarimex.editor.xliff.desktop;

import org.brarimex.editor.xliff.services.CommitRestrictionService;

public class CommitRestrictionServiceImpl implements CommitRestrictionService {

	@Override
	public boolean shouldDisplayNoTmWarning() {
		return true;
	}
}
