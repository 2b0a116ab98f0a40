/*
 * Stand-in (stubs/) for the Demoiselle security component's
 * ProviderMessageContext, which no registry here serves.
 */
package br.gov.component.demoiselle.security.message;

import java.util.ArrayList;
import java.util.List;

/**
 * Mensagens que o login module e os providers compartilham durante um login
 * (um contexto por thread).
 */
public class ProviderMessageContext {

	/** o contexto de cada thread */
	private static final ThreadLocal<ProviderMessageContext> INSTANCE = ThreadLocal
			.withInitial(ProviderMessageContext::new);

	/** as mensagens */
	private final List<String> messages = new ArrayList<String>();

	/**
	 * @return o contexto da thread corrente
	 */
	public static ProviderMessageContext getInstance() {
		return INSTANCE.get();
	}

	/**
	 * @param message a mensagem a guardar
	 */
	public void addMessage(String message) {
		messages.add(message);
	}

	/**
	 * @return uma cópia das mensagens guardadas
	 */
	public List<String> getMessages() {
		return new ArrayList<String>(messages);
	}

	/**
	 * @return true se não há mensagens
	 */
	public boolean isEmpty() {
		return messages.isEmpty();
	}

	/**
	 * Descarta as mensagens.
	 */
	public void clear() {
		messages.clear();
	}
}
