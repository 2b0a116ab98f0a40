package br.gov.tordetra.security.senharede.jaas.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import br.gov.component.demoiselle.security.auth.adapter.ICertificateCallbackAdapter;
import br.gov.component.demoiselle.security.auth.provider.IAuthenticationProvider;

import java.security.Principal;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.Properties;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.AppConfigurationEntry.LoginModuleControlFlag;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.junit.Test;

/**
 * Testes do login module genérico com o SenhaRedeProvider.
 */
public class SenhaRedeLoginModuleTest extends JaasTestSupport {

	/**
	 * Adaptador de certificado de teste: não escolhe certificado algum.
	 */
	public static class NoCertificateAdapter implements
			ICertificateCallbackAdapter {

		/**
		 * {@inheritDoc}
		 */
		public Callback createCertificateCallback(String prompt) {
			// An empty callback that only stands in for a certificate request.
			return new Callback() {
			};
		}

		/**
		 * {@inheritDoc}
		 */
		public X509Certificate getCertificate(Callback callback) {
			// Ignores the callback and always gives null, so the module never receives a
			// certificate.
			return null;
		}
	}

	/**
	 * Provider só de autenticação.
	 */
	public static class AuthenticationOnly implements IAuthenticationProvider {

		/**
		 * {@inheritDoc}
		 */
		public void initialize(Properties properties) {
		}

		/**
		 * {@inheritDoc}
		 */
		public Principal authenticate(String user, String password) {
			// These are never reached: options(AuthenticationOnly.class) is expected to be refused
			// at initialize, because this class does not implement IAuthorizationProvider.
			return null;
		}

		/**
		 * {@inheritDoc}
		 */
		public Principal authenticate(String user, String password,
				String newPassword) {
			return null;
		}

		/**
		 * {@inheritDoc}
		 */
		public Principal authenticate(X509Certificate x509) {
			return null;
		}
	}

	/**
	 * Login com CPF e senha: o usuário e os papéis no Subject, também quando
	 * um módulo anterior recusa e o seu commit não deve pôr nada.
	 */
	@Test
	public void loginPutsCallerAndRoles() throws LoginException {
		Subject subject = login(SenhaRedeLoginModule.class,
				options(SenhaRedeProvider.class), "11111111111", "segredo1")
				.getSubject();
		assertEquals("[11111111111]", members(subject, "CallerPrincipal"));
		assertEquals("[ADM, CONS, REL]", members(subject, "Roles"));
		// The first module is OPTIONAL and refuses. The REQUIRED one succeeds. The Subject must
		// still hold one caller and three roles, so the refusing module's commit adds nothing.
		Map<String, String> refusing = options(SenhaRedeProvider.class);
		// A server file that does not exist makes only this module's connection fail.
		refusing.put("sqlada-servidor", "nao-existe.properties");
		subject = login("11111111111", "segredo1", new AppConfigurationEntry(
				SenhaRedeLoginModule.class.getName(),
				LoginModuleControlFlag.OPTIONAL, refusing),
				new AppConfigurationEntry(SenhaRedeLoginModule.class.getName(),
						LoginModuleControlFlag.REQUIRED,
						options(SenhaRedeProvider.class))).getSubject();
		assertEquals("[11111111111]", members(subject, "CallerPrincipal"));
		assertEquals("[ADM, CONS, REL]", members(subject, "Roles"));
	}

	/**
	 * Troca de senha no login: os papéis vêm, e só a nova senha vale depois.
	 */
	@Test
	public void passwordChangeAtLogin() throws LoginException {
		// Uses its own account because the new password stays in the stub for the rest of the JVM.
		Map<String, String> options = options(SenhaRedeProvider.class);
		Subject subject = login(SenhaRedeLoginModule.class, options,
				"22222222222", "antiga1\u007fnova123").getSubject();
		assertEquals("[ADM]", members(subject, "Roles"));
		assertThrows(LoginException.class, () -> login(
				SenhaRedeLoginModule.class, options, "22222222222", "antiga1"));
		// Passes only if no LoginException is thrown.
		login(SenhaRedeLoginModule.class, options, "22222222222", "nova123");
	}

	/**
	 * Login recusado: o handler recebe a única mensagem que diz por quê.
	 */
	@Test
	public void refusedLoginHandsOnTheReason() {
		Map<String, String> options = options(SenhaRedeProvider.class);
		// Exactly one message is expected per refusal, and only its start is compared.
		assertRefused(options, "", "segredo1", "Campo login (CPF) requerido.");
		assertRefused(options, "1111a", "segredo1",
				"O campo CPF deve ser numerico.");
		assertRefused(options, "11111111111", "", "Campo senha requerido.");
		assertRefused(options, "11111111111", "segr",
				"A senha deve ter 6 caracteres ou mais.");
		// The current password is valid; only the new one, four characters, is too short.
		assertRefused(options, "11111111111", "segredo1\u007fnova",
				"A nova senha deve ter 6 caracteres ou mais.");
		assertRefused(options, "11111111111", "errada1", "Erro -");
		// This comes last because it changes options for the rest of the test.
		options.put("sqlada-servidor", "nao-existe.properties");
		assertRefused(options, "11111111111", "segredo1",
				"Erro conectando SQLAda... [");
	}

	/**
	 * O logout do módulo genérico deixa os grupos no Subject.
	 */
	@Test
	public void logoutKeepsGroups() throws LoginException {
		LoginContext context = login(SenhaRedeLoginModule.class,
				options(SenhaRedeProvider.class), "11111111111", "segredo1");
		context.logout();
		// The two groups read in loginPutsCallerAndRoles, CallerPrincipal and Roles, should remain
		// after logout.
		assertEquals(2, context.getSubject().getPrincipals().size());
	}

	/**
	 * Login por certificado: o provider não o implementa, e sem adaptador o
	 * módulo recusa na inicialização.
	 */
	@Test
	public void certificateLogin() {
		Map<String, String> options = options(SenhaRedeProvider.class);
		options.put("credential-type", "certificate");
		assertInitializeRefused(options,
				"Option certificate-callback-adapter-class not found");
		options.put("certificate-callback-adapter-class",
				NoCertificateAdapter.class.getName());
		// Empty CPF and password are not refused in certificate mode, so the message comes from
		// the provider.
		assertRefused(options, "", "",
				"Autenticação por meio de X509Certificate não implementado");
	}

	/**
	 * Opções ausentes ou inválidas: recusadas na inicialização, com a opção
	 * nomeada.
	 */
	@Test
	public void invalidOptionsRefusedAtInitialize() {
		Map<String, String> options = options(SenhaRedeProvider.class);
		options.remove("credential-type");
		assertInitializeRefused(options, "Option credential-type not found");
		options.put("credential-type", "senha");
		assertInitializeRefused(options,
				"Invalid value of option credential-type");
		// Fresh options, since the ones above were changed.
		options = options(SenhaRedeProvider.class);
		options.remove("authentication-provider-class");
		assertInitializeRefused(options,
				"Option authentication-provider-class not found");
		options.put("authentication-provider-class", "x.NaoExiste");
		assertInitializeRefused(options,
				"Invalid value of option authentication-provider-class");
		assertInitializeRefused(options(AuthenticationOnly.class),
				"[authorization-provider-class] does not implements");
	}

	/**
	 * @param options as opções do login module
	 * @param error o texto esperado no erro
	 */
	private static void assertInitializeRefused(Map<String, String> options,
			String error) {
		LoginException e = assertThrows(LoginException.class, () -> login(
				SenhaRedeLoginModule.class, options, "11111111111", "segredo1"));
		// Only contains is checked, since the expected text may appear anywhere in the message.
		assertTrue(e.getMessage(), e.getMessage().contains(error));
	}

	/**
	 * @param options as opções do login module
	 * @param cpf o CPF
	 * @param password a senha digitada
	 * @param message o início da mensagem esperada
	 */
	private static void assertRefused(Map<String, String> options,
			String cpf, String password, String message) {
		// MESSAGES is cleared here so that only this login's messages are counted.
		MESSAGES.clear();
		assertThrows(LoginException.class, () -> login(
				SenhaRedeLoginModule.class, options, cpf, password));
		assertEquals(1, MESSAGES.size());
		assertTrue(MESSAGES.get(0), MESSAGES.get(0).startsWith(message));
	}
}
