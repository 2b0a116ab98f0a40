/*
 * Stand-in (stubs/) for the SQLAda client and its server, which can't be had
 * here. In place of the server it reads the accounts in the properties file
 * named by the server argument: <CPF>.senha and <CPF>.habils. Each file is
 * loaded once and kept in memory for the JVM, so a password changed by one
 * connection is the one that the next connection must give.
 */
package SQLAda;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Cliente SQLAda: conexão, comandos e desconexão.
 */
public class SQLAdaJ {

	/** tamanho do campo da senha atual no campo de senha da conexão */
	private static final int PASSWORD_FIELD = 12;

	/** as contas de cada arquivo já lido, pelo caminho do arquivo */
	private static final Map<String, Properties> SERVERS = new HashMap<String, Properties>();

	/** o último identificador de conexão dado */
	private static int lastConnection;

	/** as habilitações da conta de cada conexão aberta por este cliente */
	private final Map<Integer, String> connections = new HashMap<Integer, String>();

	/** a mensagem do último erro */
	public String strMsgErro;

	/** a resposta do último comando */
	public String strArea;

	/**
	 * Conecta a conta; uma nova senha, quando dada, passa a ser a senha da
	 * conta.
	 * 
	 * @param user o CPF
	 * @param password a senha atual nos 12 primeiros caracteres, seguida da
	 *            nova senha, se houver
	 * @param perfil o perfil (não verificado)
	 * @param servidor o caminho do arquivo de contas
	 * @return o identificador da conexão, ou um código negativo
	 * @throws IOException se o arquivo de contas não pode ser lido
	 */
	public int SAConnect(String user, String password, String perfil,
			String servidor) throws IOException {
		synchronized (SQLAdaJ.class) {
			Properties accounts = accounts(servidor);
			String senha = accounts.getProperty(user + ".senha");
			if (senha == null) {
				strMsgErro = "Usuário não cadastrado.";
				return -1;
			}
			if (password == null) {
				strMsgErro = "Senha não informada.";
				return -2;
			}
			int end = Math.min(PASSWORD_FIELD, password.length());
			if (!password.substring(0, end).trim().equals(senha)) {
				strMsgErro = "Senha inválida.";
				return -2;
			}
			String newPassword = password.substring(end).trim();
			if (newPassword.length() > 0) {
				accounts.setProperty(user + ".senha", newPassword);
			}
			lastConnection++;
			connections.put(lastConnection,
					accounts.getProperty(user + ".habils", ""));
			return lastConnection;
		}
	}

	/**
	 * Executa um comando: SET PARAMETER é aceito, EXEC O96026ZN HABILS põe as
	 * habilitações da conta em strArea.
	 * 
	 * @param conId a conexão
	 * @param command o comando
	 * @return 0, ou um código negativo
	 * @throws IOException nunca neste substituto
	 */
	public int SACommand(int conId, String command) throws IOException {
		if (!connections.containsKey(conId)) {
			strMsgErro = "Conexao " + conId + " não aberta.";
			return -3;
		}
		if (command.startsWith("SET PARAMETER ")) {
			return 0;
		}
		if (command.equals("EXEC O96026ZN HABILS")) {
			strArea = connections.get(conId);
			return 0;
		}
		strMsgErro = "Comando desconhecido: " + command;
		return -4;
	}

	/**
	 * Fecha a conexão.
	 * 
	 * @param conId a conexão
	 * @return 0, ou um código negativo se a conexão não está aberta
	 * @throws IOException nunca neste substituto
	 */
	public int SADisconnect(int conId) throws IOException {
		if (connections.remove(conId) == null) {
			strMsgErro = "Conexao " + conId + " não aberta.";
			return -3;
		}
		return 0;
	}

	/**
	 * Chamado sob o lock de SQLAdaJ.class.
	 * 
	 * @param servidor o caminho do arquivo de contas
	 * @return as contas do arquivo, lidas uma vez por JVM
	 * @throws IOException se o arquivo não pode ser lido
	 */
	private static Properties accounts(String servidor)
			throws IOException {
		Properties accounts = SERVERS.get(servidor);
		if (accounts == null) {
			accounts = new Properties();
			try (InputStream in = new FileInputStream(servidor)) {
				accounts.load(in);
			}
			SERVERS.put(servidor, accounts);
		}
		return accounts;
	}
}
