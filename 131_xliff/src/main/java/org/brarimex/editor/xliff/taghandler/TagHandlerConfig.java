/*
 * Holds the boolean settings key "allow.duplicate.ph.tags"; the private constructor keeps the
 * class from being instantiated.
 */
package org.brarimex.editor.xliff.taghandler;

import org.brarimex.editor.mastersettings.model.BooleanSettingsKey;

public class TagHandlerConfig
{
    public static final BooleanSettingsKey ALLOW_DUPLICATE_PH_TAGS_PROPERTY = new BooleanSettingsKey("allow.duplicate.ph.tags");

    private TagHandlerConfig()
    {
    }
}
