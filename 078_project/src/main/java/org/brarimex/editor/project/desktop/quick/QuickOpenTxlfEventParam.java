/*
 * Carries the project created by the createQuickProject command back to QuickOpenTxlfSequencer,
 * whose event method casts to this type and feeds the project into its state machine.
 */
package org.brarimex.editor.project.desktop.quick;

import org.brarimex.editor.actions.services.sequence.EventParameter;
import org.brarimex.editor.project.services.MlProject;

public class QuickOpenTxlfEventParam implements EventParameter {
   private final MlProject _createdQuickProject;

   public QuickOpenTxlfEventParam(MlProject createdQuickProject) {
      _createdQuickProject = createdQuickProject;
   }

   public MlProject getCreatedQuickProject() {
      return _createdQuickProject;
   }
}
