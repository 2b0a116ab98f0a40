/*
 * Stand-in (stubs/) for the Demoiselle security component's User principal,
 * which no registry here serves.
 */
package br.gov.component.demoiselle.security.auth;

import java.security.Principal;

/**
 * Usuário autenticado.
 */
public class User implements Principal {

	/** o nome do usuário */
	private final String name;

	/**
	 * @param name o nome do usuário
	 */
	public User(String name) {
		this.name = name;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getName() {
		return name;
	}

	/**
	 * {@inheritDoc}
	 */
	public String toString() {
		return name;
	}
}
