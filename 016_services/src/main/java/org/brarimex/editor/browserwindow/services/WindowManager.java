/*
 * Contract to close one or all windows, report the single view, finish loading and set titles.
 */
package org.brarimex.editor.browserwindow.services;

public interface WindowManager {

    void closeAllWindows();

    void closeWindow(String windowName);

    String getSingleView();

    void loadingCompleted(LoadingCompletedParameter loadingCompletedParameter);

    void updateTitle(String title);
}
