/*
 * Declares the two hooks a machine translation feature strategy applies: one sets up the editor
 * toolbar buttons, the other adjusts the table filter configuration.
 */
package org.brarimex.editor.xliff.mt;

import org.brarimex.editor.wui.elements.SingleEditorToolbar;
import org.brarimex.editor.xliff.commons.filter.TableFilterConfiguration;
import org.brarimex.editor.xliff.services.strategy.XliffFeatureStrategy;

public interface MachineTranslationXliffStrategy extends XliffFeatureStrategy {

	void configureButtons(SingleEditorToolbar singleEditorToolbar);

	void updateTableFilterConfiguration(TableFilterConfiguration tableFilterConfiguration);

}
