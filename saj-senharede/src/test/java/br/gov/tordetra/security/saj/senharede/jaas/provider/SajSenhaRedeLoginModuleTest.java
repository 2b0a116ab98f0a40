package br.gov.tordetra.security.saj.senharede.jaas.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.gov.component.demoiselle.security.auth.User;
import br.gov.component.demoiselle.security.message.ProviderMessageContext;
import br.gov.tordetra.security.senharede.jaas.provider.JaasTestSupport;

import java.util.List;
import java.util.Properties;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.junit.Test;

/**
 * Testes do login module SAJ com o seu SenhaRedeProvider.
 */
public class SajSenhaRedeLoginModuleTest extends JaasTestSupport {

	/**
	 * Login SAJ: o usuário e os papéis no Subject; o logout os remove.
	 */
	@Test
	public void loginPutsRolesAndLogoutRemovesThem() throws LoginException {
		LoginContext context = login(SenhaRedeLoginModule.class,
				options(SenhaRedeProvider.class), "33333333333", "segredo3");
		Subject subject = context.getSubject();
		assertEquals("[33333333333]", members(subject, "CallerPrincipal"));
		// The names are sorted by members, so the expected text does not depend on set order.
		assertEquals("[CONS, SAJ]", members(subject, "Roles"));
		context.logout();
		assertTrue(subject.getPrincipals().isEmpty());
	}

	/**
	 * Troca de senha no login SAJ: os papéis vêm com a nova senha.
	 */
	@Test
	public void passwordChangeAtLoginKeepsRoles() throws LoginException {
		Subject subject = login(SenhaRedeLoginModule.class,
				options(SenhaRedeProvider.class), "44444444444",
				"antiga4\u007fnova444").getSubject();
		assertEquals("[SAJ]", members(subject, "Roles"));
	}

	/**
	 * Autorização SAJ recusada: nenhum papel, e a mensagem no contexto.
	 */
	@Test
	public void refusedAuthorizeLeavesMessage() {
		Properties properties = new Properties();
		properties.putAll(options(SenhaRedeProvider.class));
		SenhaRedeProvider provider = new SenhaRedeProvider();
		// authorize runs without a prior authenticate, so user and password are null and the
		// connect is expected to fail with a negative code.
		provider.initialize(properties);
		assertTrue(provider.authorize(new User("33333333333")).isEmpty());
		List<String> messages = ProviderMessageContext.getInstance()
				.getMessages();
		// There is exactly one message, the connect error, and none from disconnect.
		assertEquals(1, messages.size());
		assertTrue(messages.get(0), messages.get(0).startsWith("Erro -"));
	}
}
