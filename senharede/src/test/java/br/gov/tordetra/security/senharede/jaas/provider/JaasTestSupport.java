package br.gov.tordetra.security.senharede.jaas.provider;

import br.gov.component.demoiselle.security.message.IMessageHandler;
import br.gov.component.demoiselle.security.message.ProviderMessageContext;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.AppConfigurationEntry.LoginModuleControlFlag;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.junit.Before;

/**
 * Base dos testes: junta os módulos pelo JAAS como o exemplo, com as opções
 * de example/jaas.config e as contas de src/test/resources/contas.properties.
 */
public abstract class JaasTestSupport {

	/** as mensagens recebidas pelo handler de teste */
	protected static final List<String> MESSAGES = new ArrayList<String>();

	/**
	 * Handler de mensagens que guarda as mensagens recebidas.
	 */
	public static class KeepingMessageHandler implements IMessageHandler {

		/**
		 * {@inheritDoc}
		 */
		public void processMessages(List<String> messages) {
			// The list is static because the module creates the handler by reflection, so the test
			// cannot reach that instance.
			MESSAGES.addAll(messages);
		}
	}

	/**
	 * Descarta as mensagens de um teste anterior.
	 */
	@Before
	public void clearMessages() {
		MESSAGES.clear();
		// Every class gets the context through getInstance, so leftover messages would make the
		// provider's validate fail. Both stores are cleared before each test.
		ProviderMessageContext.getInstance().clear();
	}

	/**
	 * @param provider a classe do provider de autenticação e de autorização
	 * @return as opções do exemplo, com o handler de teste
	 */
	protected static Map<String, String> options(Class<?> provider) {
		Map<String, String> options = new HashMap<String, String>();
		// processOptions upper-cases this value, so lower case still selects USER_PASSWORD.
		options.put("credential-type", "user_password");
		options.put("authentication-provider-class", provider.getName());
		// Both options name one class, so the module reuses a single instance for authentication
		// and authorization.
		options.put("authorization-provider-class", provider.getName());
		options.put("message-handler-provider-class",
				KeepingMessageHandler.class.getName());
		options.put("sqlada-perfil", "TESTE");
		options.put("sqlada-servidor", "src/test/resources/contas.properties");
		return options;
	}

	/**
	 * Faz o login como a aplicação do exemplo.
	 * 
	 * @param module a classe do login module
	 * @param options as opções do login module
	 * @param cpf o CPF
	 * @param password a senha digitada
	 * @return o contexto do login feito
	 * @throws LoginException se o login é recusado
	 */
	protected static LoginContext login(Class<?> module,
			Map<String, String> options, String cpf, String password)
			throws LoginException {
		return login(cpf, password, new AppConfigurationEntry(module.getName(),
				LoginModuleControlFlag.REQUIRED, options));
	}

	/**
	 * Faz o login com os módulos dados, na ordem.
	 * 
	 * @param cpf o CPF
	 * @param password a senha digitada
	 * @param entries os módulos com as suas opções
	 * @return o contexto do login feito
	 * @throws LoginException se o login é recusado
	 */
	protected static LoginContext login(String cpf, String password,
			AppConfigurationEntry... entries) throws LoginException {
		// The given entries are returned for any application name, so "Teste" below only labels
		// the context.
		Configuration configuration = new Configuration() {
			public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
				return entries;
			}
		};
		// A new Subject for each login keeps principals from earlier tests out.
		LoginContext context = new LoginContext("Teste", new Subject(),
				callbacks -> {
					for (Callback callback : callbacks) {
						if (callback instanceof NameCallback) {
							((NameCallback) callback).setName(cpf);
						} else if (callback instanceof PasswordCallback) {
							((PasswordCallback) callback).setPassword(password
									.toCharArray());
						}
					}
				}, configuration);
		// A refused login throws LoginException, so callers get a context only after success.
		context.login();
		return context;
	}

	/**
	 * @param subject o Subject
	 * @param group o nome do grupo
	 * @return os nomes dos membros do grupo, em ordem, como "[A, B]"
	 */
	protected static String members(Subject subject, String group) {
		for (Principal principal : subject.getPrincipals()) {
			if (principal.getName().equals(group)) {
				// This expects toString to be the group name, one char, the members joined by ",
				// ", and one closing char. The TreeSet sorts them, so members "SAJ, CONS" give
				// "[CONS, SAJ]".
				String text = principal.toString();
				return new TreeSet<String>(Arrays.asList(text.substring(
						group.length() + 1, text.length() - 1).split(", ")))
						.toString();
			}
		}
		// Returns null when the Subject has no group with that name.
		return null;
	}
}
