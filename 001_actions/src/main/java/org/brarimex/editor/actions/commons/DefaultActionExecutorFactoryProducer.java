/*
 * Returns the shared DefaultActionExecutorFactory singleton, the same object on every call.
 */
package org.brarimex.editor.actions.commons;

public class DefaultActionExecutorFactoryProducer implements ActionExecutorFactoryProducer {

	@Override
	public ActionExecutorFactory getFactory() {
		return DefaultActionExecutorFactory.getInstance();
	}

}
