/*
 * Dispatcher kinds with explicit order values, MAIN 0 and BACKGROUND 1, the reverse of their
 * declaration ordinals.
 */
package org.brarimex.editor.wui.services;

public enum JsDispatcherType {

    //@formatter:off
    BACKGROUND(1),
    MAIN(0);
    //@formatter:on

    private final int _orderOrdinal;

    private JsDispatcherType(int orderOrdinal) {

        this._orderOrdinal = orderOrdinal;
    }

    public int getOrderOrdinal() {

        return _orderOrdinal;
    }

    /**
     * Returns the constant's bare name, for example "MAIN".
     */
    @Override
    public String toString() {

        return name();
    }

}
