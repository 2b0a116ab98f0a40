/*
 * Stand-in (stubs/) for the Demoiselle security component's
 * IAuthorizationProvider, which no registry here serves.
 */
package br.gov.component.demoiselle.security.auth.provider;

import br.gov.component.demoiselle.security.auth.Role;

import java.security.Principal;
import java.util.Collection;
import java.util.Properties;

/**
 * Provider de autorização chamado pelo login module.
 */
public interface IAuthorizationProvider {

	/**
	 * @param properties as opções públicas do login module
	 */
	void initialize(Properties properties);

	/**
	 * @param principal o principal autenticado
	 * @return os papéis do principal
	 */
	Collection<Role> authorize(Principal principal);
}
