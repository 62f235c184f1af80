/*
 * Contract with two calls: one shows a splash screen, one removes it.
 */
package org.brarimex.editor.workbench.services;

public interface SplashScreenService {

	void displaySplashScreen();

	void removeSplashScreen();
}
