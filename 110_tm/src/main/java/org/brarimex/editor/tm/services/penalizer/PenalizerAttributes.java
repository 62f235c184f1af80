/*
 * Exposes the filename and project system attributes under penalizer names; the private
 * constructor prevents instances.
 */
package org.brarimex.editor.tm.services.penalizer;

import org.brarimex.tm3.api.SystemAttributeEnum;

public class PenalizerAttributes {

    public static final SystemAttributeEnum SPECIAL_ATTRIBUTE_FILENAME = SystemAttributeEnum.FILENAME;

    public static final SystemAttributeEnum SPECIAL_ATTRIBUTE_PROJECT = SystemAttributeEnum.PROJECT;

    private PenalizerAttributes() {
    }
}
