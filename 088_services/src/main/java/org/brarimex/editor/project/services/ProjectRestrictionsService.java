/*
 * Reports whether multi-language projects may be created or opened, optionally passing a reason
 * back through the holder.
 */
package org.brarimex.editor.project.services;

import org.brarimex.editor.commons.utils.ObjectHolder;

public interface ProjectRestrictionsService
{

    public boolean canCreateMultiLanguageProject();

    public boolean canCreateMultiLanguageProject( ObjectHolder<String> reasonHolder );

    public boolean canOpenMultiLanguageProject( ObjectHolder<String> reasonHolder );

}
