/*
 * Finds the single OSGi service reference registered for a commandId, for each of four service
 * types. Each method builds a filter of the form (commandId=value) with the value escaped, asks
 * ServiceUtils for matching references of that type, and returns the reference if exactly one
 * matches. The caller must release the returned reference, as the restorers and pool service do
 * with ungetService. Failures differ by type: actions report ServiceNotFoundException, and the
 * other three report their own service exception.
 */
package org.brarimex.editor.actions.pending;

import java.util.Collection;

import org.brarimex.editor.actions.Activator;
import org.brarimex.editor.osgi.ServiceUtils;
import org.brarimex.editor.webserver.services.ActionService;
import org.brarimex.editor.webserver.services.ControllerService;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.FileDownloadService;
import org.brarimex.editor.webserver.services.FileDownloadServiceException;
import org.brarimex.editor.webserver.services.HtmlControllerService;
import org.brarimex.editor.webserver.services.HtmlControllerServiceException;
import org.brarimex.editor.webserver.services.ServiceNotFoundException;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

/**
 * Utils class to extract service reference for registrated action/controller by
 * specified commandId
 *
 */
public class ServiceReferenceHelper {
  private static final String FORMAT_SPECIFIERS = "(%s=%s)";

  /**
   * Static-only helper; the constructor throws, so it cannot be instantiated, even through
   * reflection.
   */
  private ServiceReferenceHelper() {
    throw new IllegalStateException("Utility class");
  }

  /**
   * Escapes the characters that have a special meaning in an LDAP filter value.
   */
  private static String escapeFilterValue(String value) {
    if (value == null) {
      // A null commandId stays null, which String.format renders as the text null, giving
      // (commandId=null).
      return null;
    }
    // Backslash, asterisk and parentheses each get a leading backslash, as LDAP-style filter
    // values require. For example, a(b becomes a\(b and the filter becomes (commandId=a\(b); other
    // characters pass through unchanged.
    StringBuilder escaped = new StringBuilder(value.length());
    for (char c : value.toCharArray()) {
      if (c == '\\' || c == '*' || c == '(' || c == ')') {
        escaped.append('\\');
      }
      escaped.append(c);
    }
    return escaped.toString();
  }

  /**
   * Method try get action with specified commandid
   *
   * @return reference to action if it exists
   * @throws InvalidSyntaxException,
   *           ServiceNotFoundException
   */
  public static ServiceReference<ActionService> extractActionReference(String commandId) throws InvalidSyntaxException {
    String filter = String.format(FORMAT_SPECIFIERS, "commandId", escapeFilterValue(commandId));
    Collection<ServiceReference<ActionService>> referenceCollection = ServiceUtils.getServiceReferences(ActionService.class,
            filter, Activator.getContext());
    // A null collection is rejected here, and a collection of any size other than one is rejected
    // below, so sizes 0 and 2 both end in the second check.
    if (referenceCollection == null) {
      // ServiceNotFoundException is thrown without being declared, so it is unchecked and passes
      // through callers that do not catch it.
      throw new ServiceNotFoundException("Action with specified commandId doesn't exist. Maybe it isn't an action, or it isn't registrated correctly.");
    }
    if (referenceCollection.size() != 1) {
      throw new ServiceNotFoundException("No unique action found with specified commandId.");
    }

    return referenceCollection.iterator().next();
  }

  /**
   * Method try get controller with specified commandid
   *
   * @return reference to controller if it exists
   * @throws InvalidSyntaxException,
   *           ControllerServiceException
   */
  public static ServiceReference<ControllerService> extractControllerReference(String commandId)
          throws InvalidSyntaxException, ControllerServiceException {
    String filter = String.format(FORMAT_SPECIFIERS, "commandId", escapeFilterValue(commandId));

    Collection<ServiceReference<ControllerService>> referenceCollection = ServiceUtils.getServiceReferences(ControllerService.class,
            filter, Activator.getContext());
    if (referenceCollection == null) {
      // Unlike the action lookup, a missing controller is a checked ControllerServiceException,
      // which createControllerParameter catches and wraps in PendingException.
      throw new ControllerServiceException("Controller with specified commandId doesn't exist. Maybe it isn't a controller, or it isn't registrated correctly.");
    }

    if (referenceCollection.size() != 1) {
      throw new ControllerServiceException("No unique controller found with specified commandId.");
    }

    return referenceCollection.iterator().next();
  }

  /**
   * Method try get file downloader with specified commandid
   *
   * @return reference to file downloader if it exists
   * @throws InvalidSyntaxException,
   *           FileDownloadServiceException
   */
  public static ServiceReference<FileDownloadService> extractFileDownloadReference(String commandId)
          throws InvalidSyntaxException, FileDownloadServiceException {
    String filter = String.format(FORMAT_SPECIFIERS, "commandId", escapeFilterValue(commandId));
    Collection<ServiceReference<FileDownloadService>> referenceCollection = ServiceUtils.getServiceReferences(FileDownloadService.class,
            filter, Activator.getContext());

    if (referenceCollection == null) {
      // Reported as FileDownloadServiceException rather than ServiceNotFoundException, so
      // PendingDownloadFileRestorer does not re-add its pending item in this case.
      throw new FileDownloadServiceException("File downloader with specified commandId doesn't exist. Maybe it is controller or action, or it isn't registrated correctly.");
    }

    if (referenceCollection.size() != 1) {
      throw new FileDownloadServiceException("No unique file downloader found with specified commandId.");
    }

    return referenceCollection.iterator().next();
  }

  /**
   * Method try get htmlController with specified commandid
   *
   * @return reference to htmlController if it exists
   * @throws InvalidSyntaxException,
   *           HtmlControllerServiceException
   */
  public static ServiceReference<HtmlControllerService> extractHtmlControllerReference(String commandId)
          throws InvalidSyntaxException, HtmlControllerServiceException {
    String filter = String.format(FORMAT_SPECIFIERS, "commandId", escapeFilterValue(commandId));

    Collection<ServiceReference<HtmlControllerService>> referenceCollection = ServiceUtils.getServiceReferences(HtmlControllerService.class,
            filter, Activator.getContext());
    if (referenceCollection == null) {
      // As with file downloads, this checked exception passes straight out of
      // PendingHtmlFileRestorer.load rather than through its ServiceNotFoundException branch.
      throw new HtmlControllerServiceException("htmlController with specified commandId doesn't exist. Maybe it is controller or action, or it isn't registrated correctly.");
    }

    if (referenceCollection.size() != 1) {
      throw new HtmlControllerServiceException("No unique htmlController found with specified commandId.");
    }

    return referenceCollection.iterator().next();
  }
}
