/*
 * Signals failures while configuring a document holder, and every constructor passes straight
 * through to ViewableException. It must be unchecked, because the configurator throws it from a
 * method with no throws clause.
 */
package org.brarimex.editor.xliff.actions;

import org.brarimex.editor.commons.services.ViewableException;

public class XliffDocumentHolderConfiguratorException extends ViewableException {

    private static final long serialVersionUID = 1950462485712547413L;

    public XliffDocumentHolderConfiguratorException() {
        super();
    }

    public XliffDocumentHolderConfiguratorException(boolean viewable) {
        super(viewable);
    }

    public XliffDocumentHolderConfiguratorException(String message) {
        super(message);
    }

    public XliffDocumentHolderConfiguratorException(String message, boolean viewable) {
        super(message, viewable);
    }

    public XliffDocumentHolderConfiguratorException(String message, Throwable e) {
        super(message, e);
    }

    public XliffDocumentHolderConfiguratorException(String message, Throwable e, boolean viewable) {
        super(message, e, viewable);
    }

    public XliffDocumentHolderConfiguratorException(Throwable e) {
        super(e);
    }

    public XliffDocumentHolderConfiguratorException(Throwable e, boolean viewable) {
        super(e, viewable);
    }

    /**
     * Java picks this overload over the Throwable one whenever the argument's static type is
     * ViewableException, since it is the more specific match.
     */
    public XliffDocumentHolderConfiguratorException(ViewableException e) {
        super(e);
    }

}
