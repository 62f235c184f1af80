/*
 * Turns machine translation off in the editor. The toolbar's machine translation button is set
 * hidden, disabled and not enabled by an active segment. The filter holder keyed
 * "editedMachineTranslation" is removed from the table filter configuration.
 */
package org.brarimex.editor.xliff.mt;

import org.brarimex.editor.wui.elements.ActionButtonEditorEnum;
import org.brarimex.editor.wui.elements.ActionButtonStates;
import org.brarimex.editor.wui.elements.SingleEditorToolbar;
import org.brarimex.editor.xliff.commons.filter.TableFilterConfiguration;

public class HiddenMachineTranslationXliffStrategyImpl implements MachineTranslationXliffStrategy {

	@Override
	public void configureButtons(SingleEditorToolbar singleEditorToolbar) {
		singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.MACHINE_TRANSLATION,
				new ActionButtonStates.ButtonDescriptor[] { ActionButtonStates.HIDDEN_TRUE,
						ActionButtonStates.ENABLED_FALSE, ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_FALSE });
	}

	@Override
	public void updateTableFilterConfiguration(TableFilterConfiguration tableFilterConfiguration) {
		tableFilterConfiguration.removeFilterHolder("editedMachineTranslation");
	}

}
