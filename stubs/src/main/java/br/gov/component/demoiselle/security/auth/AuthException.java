/*
 * Stand-in (stubs/) for the Demoiselle security component's AuthException,
 * which no registry here serves.
 */
package br.gov.component.demoiselle.security.auth;

/**
 * Erro de autenticação ou de configuração do login module (não verificada).
 */
public class AuthException extends RuntimeException {

	/** versão de serialização */
	private static final long serialVersionUID = 1L;

	/**
	 * @param message a mensagem do erro
	 */
	public AuthException(String message) {
		super(message);
	}

	/**
	 * @param message a mensagem do erro
	 * @param cause a causa do erro
	 */
	public AuthException(String message, Throwable cause) {
		super(message, cause);
	}
}
