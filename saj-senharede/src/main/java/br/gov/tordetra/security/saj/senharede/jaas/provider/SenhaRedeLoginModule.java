/*
 * Extends the parent network-password login module so that logout also removes the
 * caller-principal and roles groups from the authenticated subject. initialize keeps its own
 * reference to the subject before delegating, and logout uses that reference, so initialize must
 * run first.
 */
package br.gov.tordetra.security.saj.senharede.jaas.provider;

import br.gov.component.demoiselle.security.auth.SimpleGroup;

import java.util.Map;
import java.util.logging.Logger;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;

/**
 *
 * Login Module de Senha de Rede.<br>
 * 
 */
public class SenhaRedeLoginModule extends br.gov.tordetra.security.senharede.jaas.provider.SenhaRedeLoginModule {

	/**
	 * Logger utilizado para efetuar o log desta classe.
	 */
	private static Logger log = Logger.getLogger(SenhaRedeLoginModule.class.getName());
	
	private Subject subject;
	
	/**
	 * Construtor padrão.
	 */
	public SenhaRedeLoginModule() {
		super();
	}
	
	/*
	 * (non-Javadoc)
	 * @see br.gov.tordetra.security.senharede.jaas.provider.SenhaRedeLoginModule#initialize(javax.security.auth.Subject, javax.security.auth.callback.CallbackHandler, java.util.Map, java.util.Map)
	 */
	@Override
	public void initialize(Subject subject, CallbackHandler callbackHandler, Map sharedState,
			Map options) {
		log.fine("initialize");
		
		// Kept here for logout; if initialize never ran, logout meets a null subject.
		this.subject = subject;
		
		super.initialize(subject, callbackHandler, sharedState, options);
	}

	@Override
	public boolean logout() throws LoginException {
		log.info("SenhaRedeLoginModule:logout: ");
		
		SimpleGroup callerPrincipalGroup = new SimpleGroup("CallerPrincipal");
		SimpleGroup roleGroup = new SimpleGroup("Roles");

		// Set removal uses equals, so only principals equal to these newly built groups are taken
		// out, and this happens before the parent's logout runs.
		this.subject.getPrincipals().remove(callerPrincipalGroup);
		this.subject.getPrincipals().remove(roleGroup);			

		return super.logout();
	}
	
}
