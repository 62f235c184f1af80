/*
 * Turns one descriptor or a list of descriptors into an untyped view object.
 */
package org.brarimex.editor.blacklist.services;

import java.util.List;

public interface BlacklistJsonConvertorService {

	Object createViewObject(BlacklistConnectionDescriptor blacklistDescriptor);

	Object createViewObject(List<BlacklistConnectionDescriptor> blacklistDescriptors);

}
