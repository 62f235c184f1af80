/*
 * Options variant that storagers pass to createFactoryItem when building factory items.
 */
package org.brarimex.editor.project.services.configuration;

public enum MlProjectOptionsType {

    STANDARD, QUICK
}
