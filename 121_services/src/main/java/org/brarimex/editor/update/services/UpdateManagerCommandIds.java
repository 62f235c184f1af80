/*
 * Two command id strings for automatic and confirmed application updates. The empty private
 * constructor blocks instantiation.
 */
package org.brarimex.editor.update.services;

public class UpdateManagerCommandIds {

    public static final String AUTOMATIC_UPDATE_APPLICATION_ACTION = "automaticUpdateApp";
    public static final String CONFIRM_UPDATE_APPLICATION_ACTION = "confirmUpdateApp";

    private UpdateManagerCommandIds() {
    }
}
