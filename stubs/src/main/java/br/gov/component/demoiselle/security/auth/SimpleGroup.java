/*
 * Stand-in (stubs/) for the Demoiselle security component's SimpleGroup,
 * which no registry here serves.
 */
package br.gov.component.demoiselle.security.auth;

import java.security.Principal;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Grupo nomeado de principals; dois grupos de mesmo nome são iguais.
 */
public class SimpleGroup implements Principal {

	/** o nome do grupo */
	private final String name;

	/** os membros do grupo */
	private final Set<Principal> members = new LinkedHashSet<Principal>();

	/**
	 * @param name o nome do grupo
	 */
	public SimpleGroup(String name) {
		this.name = name;
	}

	/**
	 * Adiciona um membro ao grupo.
	 * 
	 * @param member o membro
	 */
	public void addMember(Principal member) {
		members.add(member);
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
		return other instanceof SimpleGroup
				&& name.equals(((SimpleGroup) other).name);
	}

	/**
	 * {@inheritDoc}
	 */
	public int hashCode() {
		return name.hashCode();
	}

	/**
	 * O nome do grupo seguido dos membros, como "Roles[A, B]".
	 */
	public String toString() {
		return name + members;
	}
}
