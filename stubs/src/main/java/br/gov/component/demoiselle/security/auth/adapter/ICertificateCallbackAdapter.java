/*
 * Stand-in (stubs/) for the Demoiselle security component's
 * ICertificateCallbackAdapter, which no registry here serves.
 */
package br.gov.component.demoiselle.security.auth.adapter;

import java.security.cert.X509Certificate;

import javax.security.auth.callback.Callback;

/**
 * Adapta o callback JAAS que pede o certificado do usuário.
 */
public interface ICertificateCallbackAdapter {

	/**
	 * @param prompt o texto do pedido
	 * @return o callback a entregar ao CallbackHandler
	 */
	Callback createCertificateCallback(String prompt);

	/**
	 * @param callback o callback já tratado
	 * @return o certificado escolhido
	 */
	X509Certificate getCertificate(Callback callback);
}
