/*
 * Serves the OSGi console command threadstatus, which prints one statistics row per observed pool
 * and then one line per thread with its task info. It makes a single pass over the pools from the
 * Executors singleton, filling two buffers so that the whole pool table comes before all thread
 * lines, and prints them together.
 */
package org.brarimex.editor.thread.console;

import java.util.Collection;
import java.util.Map;

import org.eclipse.osgi.framework.console.CommandInterpreter;
import org.eclipse.osgi.framework.console.CommandProvider;
import org.brarimex.editor.concurrent.ObservedPool;
import org.brarimex.editor.thread.Executors;

public class ThreadStatusCommand implements CommandProvider {

	/**
	 * Equinox exposes CommandProvider methods whose names start with an underscore as console
	 * commands without the underscore.
	 */
	public void _threadstatus(CommandInterpreter interpreter) {
		StringBuilder poolInfo = new StringBuilder();
		poolInfo.append(String.format("\t\tname\t\t"
				+ "pool core\tpool maximum\tpool largest\tpool size\t"
				+ "active task\ttask count\ttask completed\tkeep alive[min]\t\tqueue%n"));
		StringBuilder taskList = new StringBuilder();
		taskList.append(String.format("%n%n\t\tthread name\t\t\ttask info%n"));

		Collection<ObservedPool> pools = Executors.getInstance().getObservedThreadPools();
		for (ObservedPool p : pools) {
			// The argument order must follow the header columns above, from name through queue.
			poolInfo.append(String.format("\t%s\t\t%d\t\t%d\t\t%d\t\t%d\t\t%d\t\t%d\t\t%d\t\t%d\t\t%d%n", p.getName(),
					p.getCorePoolSize(), p.getMaximumPoolSize(), p.getLargestPoolSize(), p.getPoolSize(),
					p.getActiveCount(), p.getTaskCount(), p.getCompletedTaskCount(), p.getKeepAliveTime(),
					p.getQueueSize()));
			// Thread lines go to a separate buffer, so they are listed after every pool row, not
			// mixed in with them.
			for (Map.Entry<String, String> e : p.getThreadInfo().entrySet()) {
				taskList.append(String.format("\t\t%s\t->\t%s%n", e.getKey(), e.getValue()));
			}
		}

		// Do it in one shot
		interpreter.println(poolInfo.toString() + taskList.toString());
	}

	@Override
	public String getHelp() {
		StringBuilder message = new StringBuilder();
		message.append("---Thread pool status---%n");
		message.append("\tthreadstatus - disply tread pool(s) status%n");

		// The %n markers become line separators only through this format call, so any literal
		// percent sign added to the help text must be written as %%.
		return String.format(message.toString());
	}

}
