/*
 * Lists the actions a blacklist service error can ask for.
 */
package org.brarimex.editor.blacklist.services.impl;

public enum BlacklistServiceErrorActionType {
  CONTINUE,
  DISCONNECT,
  RECONNECT,
  RECREATE_BACKUP,
  RECREATE_REPOSTORY;
}
