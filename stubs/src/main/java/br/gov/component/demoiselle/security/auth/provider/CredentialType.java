/*
 * Stand-in (stubs/) for the Demoiselle security component's CredentialType,
 * which no registry here serves.
 */
package br.gov.component.demoiselle.security.auth.provider;

/**
 * Tipo de credencial aceita pelo login module.
 */
public enum CredentialType {

	/** usuário e senha */
	USER_PASSWORD,

	/** certificado digital X509 */
	CERTIFICATE
}
