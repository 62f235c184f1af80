package org.brarimex.editor.project.services;

/**
 * The BL events fire before the change takes effect, so a listener sees the state before it.
 */
public enum ProjectConfigurationEventType {

   /* occurs before activating BlProject */
   BL_ACTIVATING,
   /* occurs before deactivating BlProject */
   BL_DEACTIVATING,
   /* occurs on default MlProject load */
   DEFAULT_ML_LOADED,
   /* occurs on MlProject close */
   ML_CLOSE,
   /* occurs on MlProject open */
   ML_OPEN;
}
