package br.gov.tordetra.security.senharede.jaas.provider;

import SQLAda.SQLAdaJ;

import br.gov.component.demoiselle.security.auth.Role;
import br.gov.component.demoiselle.security.auth.User;
import br.gov.component.demoiselle.security.auth.provider.IAuthenticationProvider;
import br.gov.component.demoiselle.security.auth.provider.IAuthorizationProvider;
import br.gov.component.demoiselle.security.message.ProviderMessageContext;

import java.io.IOException;
import java.security.Principal;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * Provider de Autenticacao do SQLAda
 * 
 */
public class SenhaRedeProvider implements IAuthenticationProvider,
		IAuthorizationProvider {

	/** Mensagens de Dados de providers */
	private ProviderMessageContext message;

	/** propriedades passada para o provider */
	private Properties properties;

	/** Usuario a ser autenticado */
	private String user;

	/** Senha do Usuario a ser autenticado */
	private String password;

	/** Nova senha do Usuario a ser autenticado */
	private String newPassword;

	/**
	 * {@inheritDoc }
	 * 
	 * This implementation don't validate properties. You need to fill them
	 * manually.
	 * 
	 * The properties are:
	 * <ul>
	 * <li> parameter 1 - (<code>sqlada-perfil</code>) - the perfil sqlada </li>
	 * <li> parameter 2 - (<code>sqlada-servidor</code>) - the server sqlada </li>
	 * </ul>
	 */
	public void initialize(Properties properties) {

		this.properties = properties;
		this.message = ProviderMessageContext.getInstance();

	}

	/**
	 * {@inheritDoc }
	 */
	public Principal authenticate(String user, String password) {
		return authenticate(user, password, null);
	}

	/**
	 * {@inheritDoc }
	 */
	public Principal authenticate(String _user, String _password,
			String _newPassword) {

		// Throws NullPointerException on a null user or password; only the new password may be
		// null.
		this.user = _user.trim();
		this.password = _password.trim();
		this.newPassword = (_newPassword != null) ? _newPassword.trim() : null;

		User resultUser = null;

		// validate reads the shared message context, so messages already in it from elsewhere also
		// make this call fail.
		validate(user, password, newPassword);
		if (!message.getMessages().isEmpty()) {
			resultUser = null;
		} else {

			if (newPassword != null) {
				// The connect call takes current and new password joined into one field: with
				// "abc123" and "xyz789" it sends "abc123" plus six spaces, then "xyz789" plus six
				// spaces, 24 chars in all.
				password = joinPasswords(password, newPassword);
			}

			try {
				SQLAdaJ objSQLAda = makeSQLAdaJ();
				// parametros de conexao SQLAda
				int iCon = objSQLAda.SAConnect(this.user, this.password,
						properties.getProperty("sqlada-perfil"),
						properties.getProperty("sqlada-servidor"));
				if (iCon < 0) {
					message.addMessage("Erro " + iCon + " : "
							+ objSQLAda.strMsgErro);
				} else {

					if (newPassword != null) {
						// After a successful change, the new password is kept so that authorize
						// reconnects with the credential that is now valid.
						this.password = newPassword;
						this.newPassword = null;
					}

					objSQLAda.SADisconnect(iCon);
					// sucesso de autenticacao
					resultUser = new User(user);
				}
			} catch (IOException e) {
				message.addMessage("Erro conectando SQLAda... ["
						+ e.getMessage() + "]");
				resultUser = null;
			} catch (Exception e) {
				message.addMessage("Erro desconectando SQLAda... ["
						+ e.getMessage() + "]");
				resultUser = null;
			}
		}

		return resultUser;

	}

	/**
	 * Pads current and new password to 12 chars each and joins them.
	 */
	private String joinPasswords(String _password, String _newPassword) {

		StringBuffer password = new StringBuffer(_password);
		// Only pads; a password longer than 12 chars is kept whole and shifts where the new
		// password starts.
		for (int i = password.length(); i < 12; i++) {
			password.append(" ");
		}

		StringBuffer newPassword = new StringBuffer(_newPassword);
		for (int i = newPassword.length(); i < 12; i++) {
			newPassword.append(" ");
		}

		password.append(newPassword);

		return password.toString();
	}

	/**
	 * se tiver algum problema grava menssagem e retorna (teste precoce)
	 * 
	 * @param user
	 * @param password
	 * @param newPassword
	 */
	private void validate(String user, String password, String newPassword) {

		if (newPassword != null) {
			newPassword = newPassword.trim();
		}
		user = user.trim();
		password = password.trim();

		// An empty new password is not rejected here; the length rule applies only to 1 to 5
		// chars.
		if (newPassword != null && newPassword.length() > 0
				&& newPassword.length() < 6) {
			message.addMessage("A nova senha deve ter 6 caracteres ou mais.");
			return;
		}

		// The user must parse as a long, so only digits with an optional sign pass, up to the
		// range of long.
		if (user.length() != 0) {
			try {
				Long.parseLong(user);
			} catch (NumberFormatException nfe) {
				message.addMessage("O campo CPF deve ser numerico.");
				return;
			}
		}

		if (user.length() == 0) {
			message.addMessage("Campo login (CPF) requerido.");
			return;
		}

		if (password.length() == 0) {
			message.addMessage("Campo senha requerido.");
			return;
		}

		// No return after this last check, but since every check adds at most one message, at most
		// one message is ever added per call.
		if (password.length() != 0 && password.length() < 6) {
			message.addMessage("A senha deve ter 6 caracteres ou mais.");
		}
	}

	/**
	 * {@inheritDoc }
	 */
	public Principal authenticate(X509Certificate x509) {
		message
				.addMessage("Autenticação por meio de X509Certificate não implementado para este provider");
		return null;
	}

	/**
	 * {@inheritDoc }
	 */
	public Collection<Role> authorize(Principal principal) {

		Collection<Role> roles = new ArrayList<Role>();
		try {
			SQLAdaJ objSQLAda = makeSQLAdaJ();

			// parametros de conexao SQLAda
			int conId = objSQLAda.SAConnect(this.user, this.password,
					properties.getProperty("sqlada-perfil"),
					properties.getProperty("sqlada-servidor"));
			if (conId < 0) {
				message.addMessage("Erro " + conId + " : "
						+ objSQLAda.strMsgErro);
			} else {
				try {
					objSQLAda.SACommand(conId, "EXEC O96026ZN HABILS");
					// The reply is read from strArea after the command runs.
					roles = convertStringToRole(objSQLAda.strArea);
				} finally {
					objSQLAda.SADisconnect(conId);
				}
			}

		} catch (IOException e) {
			message.addMessage("Erro conectando SQLAda... [" + e.getMessage()
					+ "]");
			e.printStackTrace();
		} catch (Exception e) {
			message.addMessage("Erro desconectando SQLAda... ["
					+ e.getMessage() + "]");
			e.printStackTrace();
		}

		// On any failure this is an empty list, so commit sees no roles and sends on the queued
		// messages.
		return roles;
	}

	/**
	 * Creates the SQLAdaJ object
	 * 
	 * @return the SQLAdaJ object
	 */
	protected SQLAdaJ makeSQLAdaJ() {
		return new SQLAdaJ();
	}

	/**
	 * Converte a resposta com transações da plataforma em role
	 * 
	 * @param sRoles
	 * @return collection de roles
	 */
	public Collection<Role> convertStringToRole(String sRoles) {

		Set<Role> roles = new HashSet<Role>();

		if (sRoles != null && sRoles.length() > 0) {
			// Groups split on "%", entries on ";"; "A;B%C; ;A" yields roles A, B, C, as blanks are
			// skipped and the set merges duplicates.
			String[] perfis = sRoles.split("%");
			for (String perfil : perfis) {
				String[] transactions = perfil.split(";");
				for (String transaction : transactions) {
					transaction = transaction.trim();
					if (transaction.length() > 0) {
						roles.add(new Role(transaction));
					}
				}
			}
		}

		return roles;
	}

	public Properties getProperties() {
		return properties;
	}

}
