/*
 * Cleanup-card add-local-TM parameter; declares nothing beyond its base.
 */
package org.brarimex.editor.quicktools.tm.cleanup;

import org.brarimex.editor.quicktools.tm.AbstractAddLocalTmParameter;

public class QtCleanupAddLocalTmParameter extends AbstractAddLocalTmParameter {
    
}
