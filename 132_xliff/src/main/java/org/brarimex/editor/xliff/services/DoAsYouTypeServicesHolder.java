/*
 * Supplies the set of DoAsYouTypeService instances used for as-you-type requests.
 */
package org.brarimex.editor.xliff.services;

import java.util.Set;

public interface DoAsYouTypeServicesHolder {

	Set<DoAsYouTypeService> getServices();

}
