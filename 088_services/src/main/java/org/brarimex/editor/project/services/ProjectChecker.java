/*
 * Matches projects by locale using one ProjectLocalesChecker held for the checker's lifetime.
 * getMatchingMlProjectsByTargetLocales keeps the candidates whose source locale passes the
 * single-pair check against the reference project's source locale. It maps each kept candidate to
 * those of its target locales that the checker accepts against the reference's targets.
 * provideBlProjectsWithSupportedLocales then turns a project's accepted target locales into the
 * matching BlProjects.
 */
package org.brarimex.editor.project.services;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.foundation.locale.Locale;

public class ProjectChecker {

   private final ProjectLocalesChecker _projectLocaleChecker = new ProjectLocalesChecker();

   public Map<MlProject, List<Locale>> getMatchingMlProjectsByTargetLocales(MlProject referenceProject, List<MlProject> searchingProjects) {
      Locale referenceProjectSourceLocale = referenceProject.getSourceLocale();
      List<Locale> referenceProjectTargetLocales = referenceProject.getTargetLocales();

      Map<MlProject, List<Locale>> mlProjectsSupportedLocales = new HashMap<>();
      for (MlProject mlProject : searchingProjects) {
         Locale mlSourceLocale = mlProject.getSourceLocale();
         // The source locale is checked first; a project that fails this check is skipped and its
         // targets are never examined.
         if (getProjectLocaleChecker().singlePairLocalesMatchCheck(mlSourceLocale, referenceProjectSourceLocale)) {
            List<Locale> supportedLocales = getSupportedLocalesFromMlProject(referenceProjectTargetLocales, mlProject);
            // Projects with no accepted target locale are left out, so the map never holds an
            // empty list.
            if (!supportedLocales.isEmpty()) {
               mlProjectsSupportedLocales.put(mlProject, supportedLocales);
            }
         }
      }

      return mlProjectsSupportedLocales;
   }

   public List<BlProject> provideBlProjectsWithSupportedLocales(MlProject mlProject, List<Locale> desiredTargetLocales) {
      List<BlProject> supportedBlProjects = new ArrayList<>();

      // Iterates the project's own target list, so the returned BlProjects follow getTargetLocales
      // order, not the order of desiredTargetLocales.
      for (Locale mlTargetLocale : mlProject.getTargetLocales()) {
         if (getProjectLocaleChecker().isLocaleContaintedInSupportedLocales(desiredTargetLocales, mlTargetLocale)) {
            BlProject blProject = mlProject.getBlProject(mlTargetLocale);
            supportedBlProjects.add(blProject);
         }
      }

      return supportedBlProjects;
   }

   private ProjectLocalesChecker getProjectLocaleChecker() {
      return _projectLocaleChecker;
   }

   /**
    * Applies the same filter as provideBlProjectsWithSupportedLocales, but collects the accepted
    * locales instead of their BlProjects.
    */
   private List<Locale> getSupportedLocalesFromMlProject(List<Locale> desiredTargetLocales, MlProject mlProject) {
      List<Locale> supportedLocales = new ArrayList<>();

      for (Locale mlTargetLocale : mlProject.getTargetLocales()) {
         if (getProjectLocaleChecker().isLocaleContaintedInSupportedLocales(desiredTargetLocales, mlTargetLocale)) {
            supportedLocales.add(mlTargetLocale);
         }
      }

      return supportedLocales;
   }

}
