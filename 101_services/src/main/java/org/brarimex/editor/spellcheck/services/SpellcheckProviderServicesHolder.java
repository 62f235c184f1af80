/*
 * Source of SpellCheckProvider instances, returned as a list sorted by priority.
 */
package org.brarimex.editor.spellcheck.services;

import java.util.List;

public interface SpellcheckProviderServicesHolder {

    List<SpellCheckProvider> getServicesSortedByPriority();

}
