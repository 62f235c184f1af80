/*
 * Adds duplicate checks over the inherited list of TM connection descriptors. containsTm matches
 * on symbolic name and URL only, while canAddDescriptor also compares type-specific fields. A
 * descriptor can therefore be found by containsTm and still be addable.
 */
package org.brarimex.editor.quicktools.services.items;

import java.util.Objects;

import org.brarimex.editor.project.services.QtApplicationConfigurationItem;
import org.brarimex.editor.tm.services.GlTmConnectionDescriptor;
import org.brarimex.editor.tm.services.HttpTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConfigurationItem;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;

public class QtTmConfigurationItem extends TmConfigurationItem implements QtApplicationConfigurationItem {
	/**
	 * Returns true when no existing descriptor shares newDesc's symbolic name and URL, or when
	 * every such match differs in its type-specific fields; an empty list gives true. Example: an
	 * existing HTTP entry "A" at URL u has cleanup password p1, and a new HTTP "A" at u has p2.
	 * The passwords differ, so the loop continues and the result is true.
	 */
	public boolean canAddDescriptor(TmConnectionDescriptor newDesc, TmConnectionDescriptor descFromMap) {
		boolean canAdd = true;

		for (TmConnectionDescriptor desc : getTmConnectionDescriptors()) {
			// Objects.equals makes two null names, or two null URLs, count as equal.
			if (Objects.equals(desc.getSymbolicName(), newDesc.getSymbolicName())
					&& Objects.equals(desc.getUrl(), newDesc.getUrl())) {
				if (desc instanceof GlTmConnectionDescriptor && newDesc instanceof GlTmConnectionDescriptor) {
					final GlTmConnectionDescriptor glTmDesc = (GlTmConnectionDescriptor) desc;
					final GlTmConnectionDescriptor glNewTmDesc = (GlTmConnectionDescriptor) newDesc;

					// Two matching GL descriptors block the add only if both the cleanup password
					// and the encryption flag agree.
					if (Objects.equals(glTmDesc.getCleanupPassword(), glNewTmDesc.getCleanupPassword())
							&& Objects.equals(glTmDesc.isEncryptConnection(), glNewTmDesc.isEncryptConnection())) {
						canAdd = false;
						break;
					}
				} else if (desc instanceof HttpTmConnectionDescriptor
						&& newDesc instanceof HttpTmConnectionDescriptor) {
					final HttpTmConnectionDescriptor httpTmDesc = (HttpTmConnectionDescriptor) desc;
					final HttpTmConnectionDescriptor httpNewTmDesc = (HttpTmConnectionDescriptor) newDesc;

					if (Objects.equals(httpTmDesc.getCleanupPassword(), httpNewTmDesc.getCleanupPassword())) {
						canAdd = false;
						break;
					}
				} else {
					// Descriptors of different classes, or of classes other than these two, block
					// the add on name and URL alone.
					canAdd = false;
					break;
				}
			}
		}

		return canAdd;
	}

	public boolean containsTm(TmConnectionDescriptor descriptor) {
		return getTmConnectionDescriptors().stream().anyMatch(
				desc -> Objects.equals(desc.getSymbolicName(), descriptor.getSymbolicName())
						&& Objects.equals(desc.getUrl(), descriptor.getUrl()));
	}
}
