/*
 * Carries a clear-target request: the segment's target content as sent with the request, and an
 * overwrite flag, false by default, that the warning dialog's yes answer sets so the warning is
 * skipped.
 */
package org.brarimex.editor.xliff.mvc;

import org.brarimex.editor.xliff.commons.mvc.AbstactXliffSegmentControllerParameters;
import org.brarimex.editor.xliff.services.TranslatableContentItem;

public class ClearTargetParameters extends AbstactXliffSegmentControllerParameters {

	private boolean _overwrite;

	private TranslatableContentItem[] _target;

	public TranslatableContentItem[] getTarget() {
		return _target;
	}

	public boolean isOverwrite() {
		return _overwrite;
	}

	public void setOverwrite(boolean overwrite) {
		_overwrite = overwrite;
	}

	public void setTarget(TranslatableContentItem[] target) {
		_target = target;
	}

}
