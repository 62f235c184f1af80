/*
 * Read-only view that links to an MlProject and to a source and target Locale, on top of
 * UpdatableConfigurationItemHolder.
 */
package org.brarimex.editor.project.services;

import org.brarimex.foundation.locale.Locale;

public interface BlProject extends UpdatableConfigurationItemHolder {

   MlProject getMlProject();

   Locale getSourceLanguage();

   Locale getTargetLanguage();
}
