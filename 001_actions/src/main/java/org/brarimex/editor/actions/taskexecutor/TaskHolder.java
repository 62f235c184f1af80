/*
 * Immutable bundle of what the queued executor needs to hand a task over later: its status
 * notifier, the user context captured at creation, the runnable and its type. The constructor is
 * private, so the two factories are the only way to build one. A runnable holder carries its
 * runnable, while an already-executing holder has none.
 */
package org.brarimex.editor.actions.taskexecutor;

import org.brarimex.editor.commons.process.ProcessStatusNotifier;
import org.brarimex.editor.context.holder.UserContext;

public class TaskHolder {

    public static TaskHolder createRunnableTaskHolder(Runnable runnable,
            ProcessStatusNotifier processStatusNotifier, UserContext userContext) {

        return new TaskHolder(processStatusNotifier, userContext, runnable, TaskType.RUNNABLE);
    }

    public static TaskHolder createRunningTaskHolder(ProcessStatusNotifier processStatusNotifier,
            UserContext userContext) {

        // The runnable is null here; the transporter does not read it for this type.
        return new TaskHolder(processStatusNotifier, userContext, null, TaskType.ALREADY_EXECUTING);
    }

    private final ProcessStatusNotifier _processStatusNotifier;

    private final UserContext _userContext;

    private final Runnable _runnable;

    private final TaskType _taskType;

    private TaskHolder(ProcessStatusNotifier processStatusNotifier, UserContext userContext,
            Runnable runnable, TaskType taskType) {

        _processStatusNotifier = processStatusNotifier;
        _userContext = userContext;
        _runnable = runnable;
        _taskType = taskType;
    }

    public ProcessStatusNotifier getProcessStatusNotifier() {
        return _processStatusNotifier;
    }

    public Runnable getRunnable() {
        return _runnable;
    }

    public TaskType getTaskType() {
        return _taskType;
    }

    public UserContext getUserContext() {
        return _userContext;
    }
}
