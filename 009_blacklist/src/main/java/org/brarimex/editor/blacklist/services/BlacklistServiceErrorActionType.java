/*
 * Defines a fixed set of five named action constants without behavior.
 */
package org.brarimex.editor.blacklist.services;

public enum BlacklistServiceErrorActionType {
    CONTINUE,
    DISCONNECT,
    RECONNECT,
    RECREATE_BACKUP,
    RECREATE_REPOSTORY;
}
