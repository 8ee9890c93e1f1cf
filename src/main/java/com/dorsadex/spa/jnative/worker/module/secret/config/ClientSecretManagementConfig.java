package com.dorsadex.spa.jnative.worker.module.secret.config;

import com.dorsadex.secretmanagement.ISecretManagementService;
import com.dorsadex.secretmanagement.SecretManagementContext;
import com.dorsadex.secretmanagement.SecretManagementService;
import com.dorsadex.secretmanagement.exception.SecretManagementException;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

/**
 * The configuration class for the client SecretManagementService which bases on the configuration properties from
 * environment For more details see {@link ISecretManagementService}.
 * <p>
 * This config prepares environment of the module for locating secrets to object of {@link ISecretManagementService}.
 * Properties for the vault must be provided through environment. If no vault auth properties are provided, local
 * storage is used as Secret Storage.
 */
@Configuration
class ClientSecretManagementConfig {
	private static final Logger logger = LoggerFactory.getLogger(ClientSecretManagementConfig.class);

	/**
	 * Default for both the read and the connection timeout when its property is unset: 30000 ms,
	 * which is 30 seconds.
	 */
	private static final String DEFAULT_SMS_TIMEOUT = "30000";

	private final Environment environment;

	public ClientSecretManagementConfig(Environment environment) {
		this.environment = environment;
	}

	@Bean("jnwClientSecretManagementService")
	public ISecretManagementService secretManagementService() throws SecretManagementException {
		Map<String, Object> smsConfiguration = new HashMap<>(); // extra configurations
		// Vault is chosen only when both approle values are non-blank. If only one is set, local
		// storage is used.
		String authSecretId = environment.getProperty("wf.sms.vault.auth.approle.secretid");
		String authRoleId = environment.getProperty("wf.sms.vault.auth.approle.roleid");
		SecretManagementContext.Builder smsContextBuilder = SecretManagementContext.builder();

		// check that properties are specified for vault, otherwise use local file
		// folder
		if (StringUtils.isNoneBlank(authSecretId, authRoleId)) {
			// fill configuration for vault
			smsConfiguration.put("wf.sms.vault.auth.approle.secretid", authSecretId);
			smsConfiguration.put("wf.sms.vault.auth.approle.roleid", authRoleId);
			// Not checked here; an unset URI is stored in the map as null.
			smsConfiguration.put("wf.sms.vault.uri", environment.getProperty("wf.sms.vault.uri"));
			// Timeouts are stored as Integer. A non-numeric property makes Integer.valueOf throw
			// NumberFormatException, which fails creation of this bean.
			smsConfiguration.put("wf.sms.vault.timeout.read.milliseconds", Integer.valueOf(
					environment.getProperty("wf.sms.vault.timeout.read.milliseconds", DEFAULT_SMS_TIMEOUT)));
			smsConfiguration.put("wf.sms.vault.timeout.connection.milliseconds", Integer.valueOf(
					environment.getProperty("wf.sms.vault.timeout.connection.milliseconds", DEFAULT_SMS_TIMEOUT)));
			smsContextBuilder.secretStorageType("vault-kv2");
		} else {
			// fill configuration for local storage
			String folderPath = environment.getProperty("wf.sms.local.file.path");
			// The folder path may be null if the property is unset. It is passed through
			// unchecked.
			smsContextBuilder.secretStorageType("local");
			smsConfiguration.put("wf.sms.local.file.path", folderPath);
			logger.info("Module-secrets is using LOCAL secret management type with folder path {}. "
					+ "It can not be used in production!", folderPath);
		}
		// The map is attached only after a branch has filled it, so the storage type and its
		// settings always match.
		SecretManagementContext context = smsContextBuilder.clientConfigurations(smsConfiguration).build();
		return SecretManagementService.create(context);
	}
}
