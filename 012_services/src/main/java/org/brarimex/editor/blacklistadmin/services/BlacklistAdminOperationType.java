/*
 * Names three kinds of change: add, edit and remove.
 */
package org.brarimex.editor.blacklistadmin.services;

public enum BlacklistAdminOperationType {
	ADD, EDIT, REMOVE;
}
