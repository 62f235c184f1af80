/*
 * Collects FileReport entries that describe failures and merges several reports into one. The
 * static sum methods skip null or error-free inputs and always return a fresh report, so callers
 * can test errorExists() on the result without null checks.
 */
package org.brarimex.editor.project.analyzer.services;

import java.util.ArrayList;
import java.util.List;

public class AnalyzerErrorReport {

  public static AnalyzerErrorReport sumErrorReports(
      AnalyzerErrorReport... errors) {
    AnalyzerErrorReport sumReporter = new AnalyzerErrorReport();

    for (AnalyzerErrorReport error : errors) {
      if (error != null && error.errorExists()) {
        sumReporter.addErrorReport(error);
      }
    }

    return sumReporter;
  }

  public static AnalyzerErrorReport sumErrorReports(
      List<AnalyzerErrorReport> errors) {
    AnalyzerErrorReport sumReporter = new AnalyzerErrorReport();

    // A null list yields an empty report instead of an exception; the varargs overload has no such
    // guard for a null array.
    if (errors != null) {
      errors.forEach(error -> {
        if (error != null && error.errorExists()) {
          sumReporter.addErrorReport(error);
        }
      });
    }

    return sumReporter;
  }

  private final List<FileReport> _errorReports = new ArrayList<FileReport>();

  public void addErrorFileReport(FileReport fileReport) {
    getErrorReports().add(fileReport);
  }

  public void addErrorReport(AnalyzerErrorReport report) {
    getErrorReports().addAll(report.getErrorReports());
  }

  public boolean errorExists() {
    return !getErrorReports().isEmpty();
  }

  /**
   * Returns the live internal list, so additions made through it change this report.
   */
  public List<FileReport> getErrorReports() {
    return _errorReports;
  }

  @Deprecated
  public String getSingleError() {
    // Throws when no file report was added; check errorExists() first.
    return getErrorReports().get(0).getError();
  }
}
