/*
 * Remote TM connection descriptor that hands all seven constructor arguments to its parent
 * unchanged and does no path rewriting of its own.
 */
package org.brarimex.editor.tm.services;

import org.brarimex.foundation.locale.Locale;

public class WfaTmConnectionDescriptor extends RemoteTmConnectionDescriptor {

    public WfaTmConnectionDescriptor(
            String url,
            String symbolicName,
            Locale sourceLocale,
            Locale targetLocale,
            boolean readOnly,
            boolean selected,
            boolean primary) {
        super(url, symbolicName, sourceLocale,
                targetLocale, readOnly, selected, primary);
    }

    /**
     * Both hooks return their argument as is, so the URL and the descriptive URL equal the path
     * passed in, with no prefix or escaping added.
     */
    @Override
    protected String prepareDescriptiveUrl(String preparedTmPath) {
        return preparedTmPath;
    }

    @Override
    protected String prepareUrl(String tmPath) {
        return tmPath;
    }
}
