/*
 * Converts between the dialog-facing location option enum and the stored preference enum, in both
 * directions. Constants are paired by identical names. A value with no case throws
 * IllegalArgumentException rather than returning null.
 */
package org.brarimex.editor.project.importproject;

import org.brarimex.editor.preferences.services.items.ImportProjectLocationOption;

public class ImportProjectLocationOptionTypeUtils {

    /**
     * Throws even when the constructor is reached by reflection, so the class exists only for its
     * static methods.
     */
    private ImportProjectLocationOptionTypeUtils() {
        throw new IllegalStateException("Utility class"); //$NON-NLS-1$
    }

    /**
     * The default branch is reached only if a constant is added to
     * ImportProjectLocationOptionUIType without a matching case here. Because the switch is on an
     * enum, a null argument throws NullPointerException before any case runs.
     */
    public static ImportProjectLocationOption convertToImportProjectLocationOption(
            ImportProjectLocationOptionUIType importProjectLocationOptionUIType) {
        ImportProjectLocationOption importProjectLocationStoreOption = null;
        switch (importProjectLocationOptionUIType) {
        case PROJECTS_LOCATION:
            importProjectLocationStoreOption = ImportProjectLocationOption.PROJECTS_LOCATION;
            break;
        case NEXT_TO_GLP:
            importProjectLocationStoreOption = ImportProjectLocationOption.NEXT_TO_GLP;
            break;
        case CUSTOM_LOCATION:
            importProjectLocationStoreOption = ImportProjectLocationOption.CUSTOM_LOCATION;
            break;
        default:
            throw new IllegalArgumentException(
                    "Can't convert ImportProjectLocationOptionUIType \"" + importProjectLocationOptionUIType //$NON-NLS-1$
                            + "\" to configItems ImportProjectLocationOption."); //$NON-NLS-1$
        }
        return importProjectLocationStoreOption;
    }

    /**
     * Mirror of the method above. The controller calls it with the stored user preference, so a
     * null stored option fails here with NullPointerException, and an unmapped one fails with
     * IllegalArgumentException.
     */
    public static ImportProjectLocationOptionUIType convertToImportProjectLocationOptionUIType(
            ImportProjectLocationOption importProjectLocationStoreOption) {
        ImportProjectLocationOptionUIType importProjectLocationOptionUIType = null;
        switch (importProjectLocationStoreOption) {
        case PROJECTS_LOCATION:
            importProjectLocationOptionUIType = ImportProjectLocationOptionUIType.PROJECTS_LOCATION;
            break;
        case NEXT_TO_GLP:
            importProjectLocationOptionUIType = ImportProjectLocationOptionUIType.NEXT_TO_GLP;
            break;
        case CUSTOM_LOCATION:
            importProjectLocationOptionUIType = ImportProjectLocationOptionUIType.CUSTOM_LOCATION;
            break;
        default:
            throw new IllegalArgumentException(
                    "Can't convert configItems ImportProjectLocationOption \"" + importProjectLocationStoreOption //$NON-NLS-1$
                            + "\" to importProjectLocationOptionUIType."); //$NON-NLS-1$
        }
        return importProjectLocationOptionUIType;
    }
}
