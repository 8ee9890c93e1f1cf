/*
 * Exposes the vault mount path, read from the wf.sms.vault.client.path.mount property, as a Spring
 * component that other beans read through getClientSecretSafe.
 */
package com.dorsadex.spa.jnative.worker.module.secret.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class ClientSecretSourceProperties {
	
	private final String clientSecretSafe;

	public ClientSecretSourceProperties(@Value("${wf.sms.vault.client.path.mount}") String clientSecretSafe) {
		this.clientSecretSafe = clientSecretSafe;
	}
	
	public String getClientSecretSafe() {
		return clientSecretSafe;
	}

}
