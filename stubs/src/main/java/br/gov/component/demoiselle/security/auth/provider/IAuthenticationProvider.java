/*
 * Stand-in (stubs/) for the Demoiselle security component's
 * IAuthenticationProvider, which no registry here serves.
 */
package br.gov.component.demoiselle.security.auth.provider;

import java.security.Principal;
import java.security.cert.X509Certificate;
import java.util.Properties;

/**
 * Provider de autenticação chamado pelo login module.
 */
public interface IAuthenticationProvider {

	/**
	 * @param properties as opções públicas do login module
	 */
	void initialize(Properties properties);

	/**
	 * @param user o usuário
	 * @param password a senha
	 * @return o principal autenticado, ou null na falha
	 */
	Principal authenticate(String user, String password);

	/**
	 * @param user o usuário
	 * @param password a senha atual
	 * @param newPassword a nova senha
	 * @return o principal autenticado, ou null na falha
	 */
	Principal authenticate(String user, String password, String newPassword);

	/**
	 * @param x509 o certificado
	 * @return o principal autenticado, ou null na falha
	 */
	Principal authenticate(X509Certificate x509);
}
