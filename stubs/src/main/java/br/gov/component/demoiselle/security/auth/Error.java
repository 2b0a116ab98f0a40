/*
 * Stand-in (stubs/) for the Demoiselle security component's Error principal,
 * which no registry here serves.
 */
package br.gov.component.demoiselle.security.auth;

import java.security.Principal;

/**
 * Principal que um provider pode devolver para indicar falha na autenticação.
 */
public class Error implements Principal {

	/** a descrição da falha */
	private final String name;

	/**
	 * @param name a descrição da falha
	 */
	public Error(String name) {
		this.name = name;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getName() {
		return name;
	}
}
