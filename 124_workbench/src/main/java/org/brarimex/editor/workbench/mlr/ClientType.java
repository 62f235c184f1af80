/*
 * Holder for client type name constants; the private constructor blocks instantiation.
 */
package org.brarimex.editor.workbench.mlr;

public class ClientType {

    public static final String TPT = "tpt";

    private ClientType() {
    }
}
