/*
 * Stand-in (stubs/) for the Demoiselle security component's Role principal,
 * which no registry here serves.
 */
package br.gov.component.demoiselle.security.auth;

import java.security.Principal;

/**
 * Papel (habilitação) do usuário; dois papéis de mesmo nome são iguais.
 */
public class Role implements Principal {

	/** o nome do papel */
	private final String name;

	/**
	 * @param name o nome do papel
	 */
	public Role(String name) {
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
	public boolean equals(Object other) {
		return other instanceof Role && name.equals(((Role) other).name);
	}

	/**
	 * {@inheritDoc}
	 */
	public int hashCode() {
		return name.hashCode();
	}

	/**
	 * {@inheritDoc}
	 */
	public String toString() {
		return name;
	}
}
