/*
 * Builds a per-project strategy that lists the preference blocks to hide, using the project's
 * shared-data configuration and a development feature switch, and registers it on that same
 * configuration item.
 */
package org.brarimex.editor.preferences.strategy;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.editor.commons.utils.DevelopmentFeatureSwitch;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.configuration.MlSharedDataConfigurationItem;
import org.brarimex.editor.project.services.strategy.ProjectStrategyCreatorService;

public class PreferenceProjectStrategyCreatorServiceImpl implements ProjectStrategyCreatorService {

	private static final String MACHINE_TRANSLATION_BLOCK = "catmachinetranslationprefblock";
	private static final String SPELLCHECK_BLOCK = "catspellcheckprefblock";

	public void createStrategy(MlProject mlProject) {
		MlSharedDataConfigurationItem mlSharedDataConfigurationItem = mlProject
				.getProjectConfigurationItem(MlSharedDataConfigurationItem.class);
		List<String> blocksForHide = new ArrayList<>();
		// The machine translation block is hidden only when the project's shared-data item asks
		// for it.
		if (mlSharedDataConfigurationItem.isHideMachineTranslation()) {
			blocksForHide.add(MACHINE_TRANSLATION_BLOCK);
		}
		// The spellcheck block is hidden whenever the switch is off, whatever the project says.
		if (!DevelopmentFeatureSwitch.SPELLCHECK_MS_OFFICE_TOOL_ENABLED_ON_ONLINE_APP) {
			blocksForHide.add(SPELLCHECK_BLOCK);
		}
		// With nothing to hide, no strategy is registered; e.g. the switch on and machine
		// translation shown leaves the item untouched.
		if (!blocksForHide.isEmpty()) {
			mlSharedDataConfigurationItem.addFeatureStrategy(PreferenceStrategy.class,
					new HiddingPreferenceBlocksStrategy(blocksForHide));
		}
	}

}
