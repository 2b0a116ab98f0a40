/*
 * Stand-in (stubs/) for the Demoiselle security component's
 * JACCMessageHandler, which no registry here serves. In a container it hands
 * the messages to the web layer; here it writes them to java.util.logging.
 */
package br.gov.component.demoiselle.security.message.handler;

import br.gov.component.demoiselle.security.message.IMessageHandler;

import java.util.List;
import java.util.logging.Logger;

/**
 * Handler padrão: registra cada mensagem no log.
 */
public class JACCMessageHandler implements IMessageHandler {

	/** the logging system */
	private static Logger log = Logger.getLogger(JACCMessageHandler.class
			.getName());

	/**
	 * {@inheritDoc}
	 */
	public void processMessages(List<String> messages) {
		for (String message : messages) {
			log.warning(message);
		}
	}
}
