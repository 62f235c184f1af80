/*
 * Factory interface with one method that supplies a BlacklistService.
 */
package org.brarimex.editor.blacklist.services;

public interface BlacklistServiceProvider {

    BlacklistService provideBlacklist();
}
