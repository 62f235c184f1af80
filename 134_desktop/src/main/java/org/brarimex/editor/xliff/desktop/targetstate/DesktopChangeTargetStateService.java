/*
 * Desktop variant of the non-review target-state change service; its only addition is supplying
 * its own class-named SLF4J logger through getLog.
 */
package org.brarimex.editor.xliff.desktop.targetstate;

import org.brarimex.editor.xliff.targetstate.NonReviewChangeTargetStateService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DesktopChangeTargetStateService extends
		NonReviewChangeTargetStateService {

	private static final Logger LOG = LoggerFactory
			.getLogger(DesktopChangeTargetStateService.class);

	@Override
	protected Logger getLog() {
		return LOG;
	}
}
