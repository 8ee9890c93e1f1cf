/*
 * Registers one SecretService bean chosen by the jnw-module-service-mock-enabled property: the
 * library-backed service when the property is false or unset, and the stub when it is true. Any
 * other value matches neither condition, so no SecretService bean is defined.
 */
package com.dorsadex.spa.jnative.worker.module.secret.impl;

import com.dorsadex.secretmanagement.ISecretManagementService;
import com.dorsadex.spa.jnative.worker.module.secret.SecretService;
import com.dorsadex.spa.jnative.worker.module.secret.config.ClientSecretSourceProperties;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
class SecretServiceConfig {

  @ConditionalOnProperty(value = "jnw-module-service-mock-enabled", havingValue = "false", matchIfMissing = true)
  @Bean
  public SecretService javaWorkerSecretService(ClientSecretSourceProperties clientSecretSourceProperties,
      @Qualifier("jnwClientSecretManagementService") ISecretManagementService secretManagementService) {
    return new JavaWorkerSecretService(clientSecretSourceProperties, secretManagementService);
  }

  @ConditionalOnProperty(value = "jnw-module-service-mock-enabled", havingValue = "true")
  @Bean
  public SecretService stubSecretService() {
    return new StubSecretService();
  }
}
