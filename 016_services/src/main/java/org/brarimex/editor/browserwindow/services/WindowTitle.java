/*
 * Title strings fetched through Messages by key when the class is first initialised. The values
 * are fixed from then on, and the private constructor prevents instances.
 */
package org.brarimex.editor.browserwindow.services;

public class WindowTitle {

    public static final String BLACKLIST_ADMIN_TITLE = Messages.getString("WindowTitle.2");

    public static final String GLOSSARY_ADMIN_TITLE = Messages.getString("WindowTitle.3");

    public static final String PROJECT_LIST_TITLE = Messages.getString("WindowTitle.0");

    public static final String QUICK_TOOLS_TITLE = Messages.getString("WindowTitle.1");

    public static final String TM_ADMIN_TITLE = Messages.getString("WindowTitle.4");

    private WindowTitle() {
    }
}
