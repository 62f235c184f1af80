/*
 * Three kinds that a BundleDescriptor can carry in its deprecated duType field.
 */
package org.brarimex.editor.preferences.services.items;

public enum DuType {
	APPLICATION, DICTIONARY, FEATURE
}
