/*
 * Cleanup-card create-local-TM parameter; declares nothing beyond its base.
 */
package org.brarimex.editor.quicktools.tm.cleanup;

import org.brarimex.editor.quicktools.tm.AbstractCreateLocalTmParameter;

public class QtCleanupCreateLocalTmParameter extends AbstractCreateLocalTmParameter {
    
}
