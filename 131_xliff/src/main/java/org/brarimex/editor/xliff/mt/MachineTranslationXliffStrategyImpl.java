/*
 * Leaves toolbar buttons and the table filter configuration untouched: both hooks are empty, so
 * whatever state they already hold stays as it is.
 */
package org.brarimex.editor.xliff.mt;

import org.brarimex.editor.wui.elements.SingleEditorToolbar;
import org.brarimex.editor.xliff.commons.filter.TableFilterConfiguration;

public class MachineTranslationXliffStrategyImpl implements MachineTranslationXliffStrategy {

	@Override
	public void configureButtons(SingleEditorToolbar singleEditorToolbar) {
	}

	@Override
	public void updateTableFilterConfiguration(TableFilterConfiguration tableFilterConfiguration) {
	}
}
