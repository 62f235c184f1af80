/*
 * Exposes the statistics processors, each mapped to a boolean settings key.
 */
package org.brarimex.editor.statistics.services;

import java.util.Map;

import org.brarimex.editor.mastersettings.model.BooleanSettingsKey;

public interface StatisticsProcessorsHolder {
    Map<StatisticsProcessor, BooleanSettingsKey> getProcessors();
}
