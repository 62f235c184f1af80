/*
 * Decides whether license validation should be suggested.
 */
package org.brarimex.editor.project.actions;

import org.brarimex.editor.workbench.mlr.LicenseType;
import org.brarimex.editor.workbench.mlr.Mlr;
import org.brarimex.editor.workbench.mlr.MlrFactory;

/**
 * Performs primary license check.
 */
public class LicenseChecker {

  /**
   * Returns true exactly when the DEMO license check fails.
   */
  public boolean isLicenseValidationSuggested() {
    final Mlr mlr = MlrFactory.getInstance().getMlr();
    return !mlr.checkLicense(LicenseType.DEMO);
  }
}
