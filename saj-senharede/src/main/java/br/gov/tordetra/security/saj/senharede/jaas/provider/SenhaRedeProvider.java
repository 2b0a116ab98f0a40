/*
 * Authenticates a user through the parent network-password provider, then fetches that user's
 * roles over an SQLAda connection. authenticate stores the trimmed user and password in fields and
 * authorize connects with them, so initialize, then authenticate, must come before authorize on
 * the same instance. Failures in authorize go to the shared message context and the log, and an
 * empty role list is returned.
 */
package br.gov.tordetra.security.saj.senharede.jaas.provider;

import SQLAda.SQLAdaJ;

import br.gov.component.demoiselle.security.auth.Role;
import br.gov.component.demoiselle.security.auth.provider.IAuthenticationProvider;
import br.gov.component.demoiselle.security.auth.provider.IAuthorizationProvider;
import br.gov.component.demoiselle.security.message.ProviderMessageContext;

import java.io.IOException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Classe de acesso a SenhaRedeProvider.<br>
 * Através dela pode-se realizar autenticação (Verificar se a senha e o usuário
 * existem) e realiza autorização (Recuperar os perfis do usuário via SQLAda).
 * 
 */
public class SenhaRedeProvider extends br.gov.tordetra.security.senharede.jaas.provider.SenhaRedeProvider implements IAuthenticationProvider,
		IAuthorizationProvider {

	/**
	 * Logger utilizado para efetuar o log desta classe.
	 */
	private static Logger log = Logger.getLogger(SenhaRedeProvider.class.getName());
	
	private ProviderMessageContext message;
	private Properties properties;
	private String user;
	private String password;
	private String newPassword;
	
	@Override
	public void initialize(Properties properties) {
		this.properties 	= properties;
		this.message 		= ProviderMessageContext.getInstance();
		
		super.initialize(properties);
	}

	/*
	 * (non-Javadoc)
	 * @see br.gov.component.demoiselle.security.auth.provider.IAuthenticationProvider#authenticate(java.lang.String, java.lang.String)
	 */
	public Principal authenticate(String user, String password) {
		// Trimmed copies are kept for authorize, while the parent receives the values as given; a
		// null user or password throws here.
		this.user     = user.trim();
		this.password = password.trim();
		
		return super.authenticate(user, password, null);
	}

	@Override
	public Principal authenticate(String inUser, String inPassword, String inNewPassword) {
		this.user     		= inUser.trim();
		this.password 		= inPassword.trim();
		// A null new password means no change and stays null, so the swap below is skipped.
		this.newPassword 	= (null != inNewPassword) ? inNewPassword.trim() : null;
			
		Principal resultUser = super.authenticate(inUser, inPassword, inNewPassword);
		// After a successful change, authorize must connect with the new password.
		if (resultUser != null && this.newPassword != null) {
			this.password = this.newPassword;
		}
		
		return resultUser;
	}

	/*
	 * (non-Javadoc)
	 * @see br.gov.component.demoiselle.security.auth.provider.IAuthorizationProvider#authorize(java.security.Principal)
	 */
	public Collection<Role> authorize(Principal principal) {
		Collection<Role> roles = new ArrayList<Role>();

		SQLAdaJ objSQLAda = null;
		// Zero until connect returns, so the disconnect in finally has a value even when connect
		// throws.
		int conId = 0;
		try {
			objSQLAda = makeSQLAdaJ(); 
			conId = objSQLAda.SAConnect(user, password, properties.getProperty("sqlada-perfil"), properties.getProperty("sqlada-servidor"));

			// A negative id means the connection failed; its code and strMsgErro go into the
			// messages and roles stay empty.
			if (conId < 0) {
				message.addMessage("Erro " + conId + " : " + objSQLAda.strMsgErro);
			} else {
				objSQLAda.SACommand(conId, "SET PARAMETER ML=4000");
				objSQLAda.SACommand(conId, "EXEC O96026ZN HABILS");

				// The reply text left in strArea after the second command is what becomes the role
				// list.
				roles = convertStringToRole(objSQLAda.strArea);
			}
		} catch (IOException e) {
			message.addMessage("Erro conectando SQLAda... [" + e.getMessage() + "]");
			log.log(Level.WARNING, e.getMessage(), e);
		} catch (Exception e) {
			message.addMessage("Erro desconectando SQLAda... [" + e.getMessage() + "]");
			log.log(Level.WARNING, e.getMessage(), e);
		} finally {
			// Disconnect is tried whenever the object exists, even after a failed connect; its
			// errors are only logged, so the roles already built are still returned.
			if (objSQLAda != null) {
				try {
					objSQLAda.SADisconnect(conId);
				} catch (IOException e) {
					log.log(Level.WARNING, e.getMessage(), e);
				} catch (Exception e) {
					log.log(Level.WARNING, e.getMessage(), e);
				}
			}
		}

		return roles;
	}

	/**
	 * Overridable so a subclass can supply its own SQLAdaJ to authorize.
	 */
	protected SQLAdaJ makeSQLAdaJ() {
		return new SQLAdaJ();
	}

}
