package br.gov.tordetra.security.senharede.jaas.provider;

import br.gov.component.demoiselle.security.auth.AuthException;
import br.gov.component.demoiselle.security.auth.Role;
import br.gov.component.demoiselle.security.auth.SimpleGroup;
import br.gov.component.demoiselle.security.auth.adapter.ICertificateCallbackAdapter;
import br.gov.component.demoiselle.security.auth.provider.CredentialType;
import br.gov.component.demoiselle.security.auth.provider.IAuthenticationProvider;
import br.gov.component.demoiselle.security.auth.provider.IAuthorizationProvider;
import br.gov.component.demoiselle.security.message.IMessageHandler;
import br.gov.component.demoiselle.security.message.ProviderMessageContext;
import br.gov.component.demoiselle.security.message.handler.JACCMessageHandler;

import java.security.Principal;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
 * JAAS login module that delegates authentication and authorization to
 * configurable Demoiselle providers.
 */
public class SenhaRedeLoginModule implements LoginModule {

	/** the logging system */
	private static Logger log = Logger
			.getLogger(SenhaRedeLoginModule.class.getName());

	/** The option name for option "credential-type" */
	private static final String OPTION_CREDENTIAL_TYPE = "credential-type";

	/** The option name for option "authentication-provider-class" */
	private static final String OPTION_AUTHENTICATION_PROVIDER_CLASS = "authentication-provider-class";

	/** The option name for option "authorization-provider-class" */
	private static final String OPTION_AUTHORIZATION_PROVIDER_CLASS = "authorization-provider-class";

	/** The option name for option "message-handler-provider-class" */
	private static final String OPTION_MESSAGE_HANDLER_PROVIDER_CLASS = "message-handler-provider-class";

	/** The option name for option "certificate-callback-adapter-class" */
	private static final String OPTION_CERTIFICATE_CALLBACK_ADAPTER_CLASS = "certificate-callback-adapter-class";

	/** The name login to store in sharedState */
	private static final String STATE_LOGIN_NAME = "javax.security.auth.login.name";

	/** The password token to store in sharedState */
	private static final String STATE_LOGIN_PASSWORD = "javax.security.auth.login.password";

	/** The certificate to store in sharedState */
	private static final String STATE_LOGIN_CERTIFICATE = "javax.security.auth.login.certificate";

	/** The key of ProviderMessages bundle */
	public static final String KEY_PROVIDER_MESSAGES = "demoiselle.security.auth.provider.messages";
	
	/** The char no are write in the SO (127) to use as sepreator */
	private static final int DEFAULT_CHAR_TOKEN = 127;

	/** the JAAS subject. */
	private Subject subject;

	/** the callback handler. */
	private CallbackHandler callbackHandler;

	/** the shared state across login modules. */
	private Map<String, Object> sharedState;

	/** the options. */
	private Map<String, Object> options;

	/** the credential type */
	private CredentialType type;

	/** the authentication provider */
	private IAuthenticationProvider authentication;

	/** the authorization provider */
	private IAuthorizationProvider authorization;

	/** the certificate callback adapter */
	private ICertificateCallbackAdapter certificateCallbackAdapter;

	/** the message handler */
	private IMessageHandler messageHandler;

	/** the local message context to save messages */
	private ProviderMessageContext providerMessageContext;

	/** the public options */
	private Properties publicOptions;

	/** the principal of caller */
	private Principal callerPrincipal;

	/**
	 * {@inheritDoc}
	 */
	public void initialize(Subject subject, CallbackHandler callbackHandler,
			Map sharedState, Map options) {
		log.fine("initialize");
		this.subject = subject;
		this.callbackHandler = callbackHandler;
		this.sharedState = sharedState;
		this.options = options;
		this.providerMessageContext = ProviderMessageContext.getInstance();

		// Must run last in initialize: login() switches on the type it sets and calls the
		// providers it instantiates, so a missing or invalid option fails here, before any login
		// attempt.
		processOptions();
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean login() throws LoginException {

		log.fine("login");

		Callback[] callbacks;

		switch (type) {

		case USER_PASSWORD:
			log.fine("user-password login");

			// criando os objetos de dialogo do callback.
			NameCallback nc = new NameCallback("username:");
			PasswordCallback pc = new PasswordCallback("password:", false);
			callbacks = new Callback[] { nc, pc };

			// calling callback handlers
			try {
				callbackHandler.handle(callbacks);
			} catch (Exception e) {
				throw new AuthException("Error on Callback Handle", e);
			}

			// efetivando a autenticação
			authentication.initialize(publicOptions);
			
			// separando senha atual e nova senha
			String []passwords = decodePassword(pc.getPassword());
			
			// Only a non-empty second part selects the password-change path; a trailing separator
			// with nothing after it counts as a normal login.
			if(passwords[1]!=null&&!passwords[1].equals("")){
				callerPrincipal = authentication.authenticate(nc.getName(),
						passwords[0], passwords[1]);
			}else{
				callerPrincipal = authentication.authenticate(nc.getName(),
						passwords[0]);
			}
			
			
			// processing login return
			if (callerPrincipal == null
					|| callerPrincipal instanceof br.gov.component.demoiselle.security.auth.Error) {
				// process login messages
				if (!providerMessageContext.isEmpty() && messageHandler != null) {
					messageHandler.processMessages(providerMessageContext
							.getMessages());
				}
				providerMessageContext.clear();
				return false;
			} else {
				sharedState.put(STATE_LOGIN_NAME, nc.getName());
				// The raw char array, still holding the separator and any new password, is what
				// later modules see, not the decoded current password.
				sharedState.put(STATE_LOGIN_PASSWORD, pc.getPassword());
				return true;
			}

		case CERTIFICATE:
			log.fine("certificate login");

			// criando os objetos de dialogo do callback.
			Callback oc = certificateCallbackAdapter
					.createCertificateCallback("credential:");
			callbacks = new Callback[] { oc };

			// calling callback handlers
			try {
				callbackHandler.handle(callbacks);
			} catch (Exception e) {
				throw new AuthException("Error on Callback Handle", e);
			}

			// getting choice credentials
			X509Certificate x509 = certificateCallbackAdapter
					.getCertificate(oc);

			// efetivando a autenticação
			authentication.initialize(publicOptions);
			// The certificate branch has no Error check; only null counts as failure here.
			callerPrincipal = authentication.authenticate(x509);

			// processing login return
			if (callerPrincipal == null) {
				// process login messages
				if (!providerMessageContext.isEmpty() && messageHandler != null) {
					messageHandler.processMessages(providerMessageContext
							.getMessages());
				}
				providerMessageContext.clear();
				return false;
			} else {
				sharedState.put(STATE_LOGIN_CERTIFICATE, x509);
				return true;
			}

		default:
			// never occurs!
			throw new AuthException("Credential type " + type
					+ " not implemented");
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean logout() throws LoginException {
		log.fine("logout");

		// Nothing is removed from the subject here; the groups added in commit stay in place.
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean commit() throws LoginException {
		log.fine("commit");

		// A login refused by this module (null or Error principal) commits nothing.
		if (callerPrincipal == null
				|| callerPrincipal instanceof br.gov.component.demoiselle.security.auth.Error) {
			return false;
		}

		// efetivando a autorização
		authorization.initialize(publicOptions);
		Collection<Role> roles = authorization.authorize(callerPrincipal);

		// processando retorno da autorização
		// adicionando callerPrincipal ao subject
		SimpleGroup callerPrincipalGroup = new SimpleGroup("CallerPrincipal");
		// The caller group is added even when authorization returns no roles, so a login with no
		// roles still commits.
		callerPrincipalGroup.addMember(callerPrincipal);
		subject.getPrincipals().add(callerPrincipalGroup);
		log.fine("caller principal add in subject");

		// Null or empty roles are the only case where authorization messages are sent to the
		// handler.
		if (roles == null || roles.isEmpty()) {
			// process authorization messages
			if (!providerMessageContext.isEmpty() && messageHandler != null) {
				messageHandler.processMessages(providerMessageContext
						.getMessages());
			}
			providerMessageContext.clear();
		}

		// adicionando roles ao subject
		SimpleGroup roleGroup = new SimpleGroup("Roles");
		if (roles != null) {
			for (Role role : roles) {
				roleGroup.addMember(role);
			}
		}
		// An empty Roles group is still added when roles is null or empty.
		subject.getPrincipals().add(roleGroup);
		log.fine("roles add in subject");

		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean abort() throws LoginException {
		log.fine("abort");

		return true;
	}

	/**
	 * Process options
	 */
	private void processOptions() {
		log.fine("processing options");

		// getting credential type
		String optionType = (String) options.get(OPTION_CREDENTIAL_TYPE);
		if (optionType == null) {
			throw new AuthException("Option " + OPTION_CREDENTIAL_TYPE
					+ " not found");
		}
		try {
			// Matching ignores case: "certificate" and "CERTIFICATE" both resolve, while any other
			// value fails with an AuthException wrapping the cause.
			type = CredentialType.valueOf(optionType.toUpperCase());
		} catch (Exception e) {
			throw new AuthException("Invalid value of option "
					+ OPTION_CREDENTIAL_TYPE, e);
		}

		// getting authentication provider
		String optionAuthenticationClass = (String) options
				.get(OPTION_AUTHENTICATION_PROVIDER_CLASS);
		if (optionAuthenticationClass == null) {
			throw new AuthException("Option "
					+ OPTION_AUTHENTICATION_PROVIDER_CLASS + " not found");
		}
		try {
			Class<IAuthenticationProvider> clazz = (Class<IAuthenticationProvider>) Class
					.forName(optionAuthenticationClass);
			authentication = clazz.newInstance();
		} catch (Exception e) {
			throw new AuthException("Invalid value of option "
					+ OPTION_AUTHENTICATION_PROVIDER_CLASS, e);
		}

		// getting authorization provider
		String optionAuthorizationClass = (String) options
				.get(OPTION_AUTHORIZATION_PROVIDER_CLASS);
		if (optionAuthorizationClass == null) {
			throw new AuthException("Option "
					+ OPTION_AUTHORIZATION_PROVIDER_CLASS + " not found");
		}
		// When both options name the same class, the authentication instance is reused as the
		// authorizer, so state it kept from authenticate is still there in commit. That class must
		// implement both interfaces.
		if (options.get(OPTION_AUTHORIZATION_PROVIDER_CLASS).equals(
				options.get(OPTION_AUTHENTICATION_PROVIDER_CLASS))) {
			if (!(authentication instanceof IAuthorizationProvider)) {
				throw new AuthException("Class ["
						+ OPTION_AUTHORIZATION_PROVIDER_CLASS
						+ "] does not implements  IAuthorizationProvider");
			}
			authorization = (IAuthorizationProvider) authentication;
		} else {
			try {
				Class<IAuthorizationProvider> clazz = (Class<IAuthorizationProvider>) Class
						.forName(optionAuthorizationClass);
				authorization = clazz.newInstance();
			} catch (Exception e) {
				throw new AuthException("Invalid value of option "
						+ OPTION_AUTHORIZATION_PROVIDER_CLASS, e);
			}
		}

		// getting credential adapter for JAAS to PKI
		String optionCertificateCallbackAdapterClass = (String) options
				.get(OPTION_CERTIFICATE_CALLBACK_ADAPTER_CLASS);
		// The adapter is required only for CERTIFICATE; for USER_PASSWORD it is loaded only when
		// given, and an invalid class still fails.
		if (optionCertificateCallbackAdapterClass == null
				&& type == CredentialType.CERTIFICATE) {
			throw new AuthException("Option "
					+ OPTION_CERTIFICATE_CALLBACK_ADAPTER_CLASS + " not found");
		}
		if (optionCertificateCallbackAdapterClass != null) {
			try {
				Class<ICertificateCallbackAdapter> clazz = (Class<ICertificateCallbackAdapter>) Class
						.forName(optionCertificateCallbackAdapterClass);
				certificateCallbackAdapter = clazz.newInstance();
			} catch (Exception e) {
				throw new AuthException("Invalid value of option "
						+ OPTION_CERTIFICATE_CALLBACK_ADAPTER_CLASS, e);
			}
		}

		// getting message hanlder
		String optionMessageHandlerClass = (String) options
				.get(OPTION_MESSAGE_HANDLER_PROVIDER_CLASS);
		// With no option the default JACCMessageHandler is used. If that class (or the given one)
		// cannot be found, messages are dropped silently instead of failing.
		if (optionMessageHandlerClass == null) {
			optionMessageHandlerClass = JACCMessageHandler.class.getName();
		}
		try {
			Class<?> clazz = Class.forName(optionMessageHandlerClass);
			messageHandler = (IMessageHandler) clazz.newInstance();
		} catch (ClassNotFoundException e) {
			messageHandler = null;
		} catch (Exception e) {
			throw new AuthException("Invalid value of option "
					+ OPTION_MESSAGE_HANDLER_PROVIDER_CLASS, e);
		}

		// Must follow the option checks so that providers get only their own settings, without
		// this module's keys.
		createPublicOptions();
	}

	/**
	 * Creates the public options (without this module's own options)
	 */
	private void createPublicOptions() {
		log.fine("create public options");
		publicOptions = new Properties();
		for (String key : options.keySet()) {
			if (key.equals(OPTION_CREDENTIAL_TYPE)
					|| key.equals(OPTION_AUTHENTICATION_PROVIDER_CLASS)
					|| key.equals(OPTION_AUTHORIZATION_PROVIDER_CLASS)
					|| key.equals(OPTION_CERTIFICATE_CALLBACK_ADAPTER_CLASS)
					|| key.equals(OPTION_MESSAGE_HANDLER_PROVIDER_CLASS)) {
				continue;
			} else {
				publicOptions.put(key, options.get(key));
			}
		}
	}
	
	  /**
	   * Splits the typed password at the separator char into current and new password.
	   */
	  private String[] decodePassword( char[] password ) {
	  	  log.fine("decode password");

		  StringBuffer strPassword = new StringBuffer();
		  StringBuffer strNewPassword = new StringBuffer();
		  boolean newPassword = false;
		  
		  for ( char c : password) {
			  if ( c == DEFAULT_CHAR_TOKEN) {
				  newPassword = true ;
			  }			  
			  else if ( ! newPassword ) {
				  strPassword.append( c );
			  }
			  else {
				  strNewPassword.append( c );
			  }
		  }

		  // Both entries are always non-null, possibly empty.
		  return new String[] { strPassword.toString(), strNewPassword.toString() };
	  }
}
