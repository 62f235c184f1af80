/*
 * A plain string-keyed HashMap holding one preference block's named fields.
 */
package org.brarimex.editor.preferences.services.impl;

import java.util.HashMap;

public class PreferencesBlock extends HashMap<String, Object> {
    private static final long serialVersionUID = -2304861942558643041L;
}
