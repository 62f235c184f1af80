/*
 * Empty interface that declares no methods.
 */
package org.brarimex.editor.filters.services;

public interface FilterServiceProofer {
}
