/*
 * Stand-in (stubs/) for the Demoiselle security component's IMessageHandler,
 * which no registry here serves.
 */
package br.gov.component.demoiselle.security.message;

import java.util.List;

/**
 * Recebe as mensagens dos providers ao fim de um login que falhou.
 */
public interface IMessageHandler {

	/**
	 * @param messages as mensagens dos providers
	 */
	void processMessages(List<String> messages);
}
