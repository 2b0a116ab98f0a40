import java.util.ArrayList;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
 * Exemplo: faz a parte da aplicação num login JAAS por CPF e senha de rede.
 * Argumentos: a entrada da configuração, o CPF, a senha e, opcionalmente, a
 * nova senha.
 */
public class SenhaRedeExample {

	/**
	 * @param args entrada, CPF, senha [nova senha]
	 */
	public static void main(String[] args) {
		// With a fourth argument, the current and new password are joined by char 127, the
		// separator the login module splits on, so one PasswordCallback carries both. At least
		// three arguments are required, since args[2] is always read.
		String password = args.length > 3 ? args[2] + (char) 127 + args[3]
				: args[2];
		try {
			// The handler fills only name and password callbacks; any other callback type is left
			// unanswered.
			LoginContext context = new LoginContext(args[0], callbacks -> {
				for (Callback callback : callbacks) {
					if (callback instanceof NameCallback) {
						((NameCallback) callback).setName(args[1]);
					} else if (callback instanceof PasswordCallback) {
						((PasswordCallback) callback).setPassword(password
								.toCharArray());
					}
				}
			});
			context.login();
			Subject subject = context.getSubject();
			System.out.println("Após login: "
					+ new ArrayList<>(subject.getPrincipals()));
			context.logout();
			System.out.println("Após logout: "
					+ new ArrayList<>(subject.getPrincipals()));
		} catch (LoginException e) {
			System.out.println("Login recusado: " + e.getMessage());
			System.exit(1);
		}
	}
}
