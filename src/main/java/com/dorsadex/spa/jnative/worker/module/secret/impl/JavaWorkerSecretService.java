/*
 * Implements SecretService against a single safe of the secret management library. The safe name
 * is read once at construction and checked to exist, so a blank or missing safe stops construction
 * with IllegalStateException. Create and update first read the alias to require that it is absent
 * or present, then write through saveProtectedValue. Reset reads the current secret, keeps its key
 * and passes a fresh 20-character value to updateSecret. Library exceptions are logged and turned
 * into false or an empty Optional, so callers only ever see booleans or Optionals.
 */
package com.dorsadex.spa.jnative.worker.module.secret.impl;

import com.dorsadex.secretmanagement.ISecretManagementService;
import com.dorsadex.secretmanagement.client.model.Secret;
import com.dorsadex.secretmanagement.exception.SecretManagementException;
import com.dorsadex.spa.jnative.worker.module.secret.SecretService;
import com.dorsadex.spa.jnative.worker.module.secret.config.ClientSecretSourceProperties;
import com.dorsadex.spa.jnative.worker.module.secret.entity.SecretDto;

import java.security.SecureRandom;
import java.time.ZoneId;
import java.util.Date;
import java.util.Optional;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The implementation for the centralised module secrets storage.
 *
 */
class JavaWorkerSecretService implements SecretService {
  private static final Logger logger = LoggerFactory.getLogger(JavaWorkerSecretService.class);
  private final String clientSafe;
  private final ISecretManagementService secretManagementService;

  public JavaWorkerSecretService(ClientSecretSourceProperties clientSecretSourceProperties, ISecretManagementService secretManagementService) {
    this.secretManagementService = secretManagementService;

    this.clientSafe = clientSecretSourceProperties.getClientSecretSafe();
    // Runs only after clientSafe is assigned; a blank name, a safe the library reports as absent,
    // or a library error all make bean creation fail.
    checkAvailabilityOfSecretSafe(clientSafe);
  }

  @Override public boolean createSecret(String alias, String key, String value) {
    try {
      // A read error here lands in the catch below and yields false, the same result as an alias
      // that already exists.
      if (checkEntryExists(alias)) {
        logger.warn("Secret is existed with provided alias - [{}].", alias);
        return false;
      }
      return saveProtectedValue(alias, key, value);
    } catch (SecretManagementException e) {
      logger.error(e.getMessage(), e);
      return false;
    }
  }


  @Override public boolean updateSecret(String alias, String key, String newValue) {
    try {
      if (!checkEntryExists(alias)) {
        logger.warn("Secret isn't existed with provided alias - [{}].", alias);
        return false;
      }
      // Same write as createSecret; only the existence precondition differs.
      return saveProtectedValue(alias, key, newValue);
    } catch (SecretManagementException e) {
      logger.error(e.getMessage(), e);
      return false;
    }
  }

  @Override public boolean deleteSecret(String alias) {
    return deleteSecretFromSafe(alias);
  }

  @Override public boolean resetSecret(String alias) {
    // Read errors are logged inside getSecret and show up here as an empty Optional, so reset also
    // returns false for them.
    var secretDtoOptional = getSecret(alias);

    if (!secretDtoOptional.isPresent()) {
      logger.warn("Secret with alias [{}] isn't existed, reset value for this alias is ignored!", alias);
      return false;
    }

    var secretDto = secretDtoOptional.get();
    // Asks for 20 characters limited to letters and digits from a SecureRandom; start and end of 0
    // let the library use its default character range before that filter.
    var generatedNewValue = RandomStringUtils.random( 20, 0, 0, true, true, null, new SecureRandom());

    // Goes through updateSecret, which reads the alias again before writing and keeps the existing
    // key.
    return updateSecret(alias, secretDto.getKey(), generatedNewValue);
  }

  @Override public Optional<SecretDto> getSecret(String alias) {
    Secret secret = null;

    try {
      secret = loadSecret(alias);
    } catch (SecretManagementException e) {
      logger.error(e.getMessage(), e);
    }
    SecretDto secretDto = null;
    if (null != secret) {
      // The library's last-updated value is converted through the UTC zone into a java.util.Date.
      secretDto = new SecretDto(secret.getAlias(), secret.getKey(), secret.getValue(),
          Date.from(secret.getLastUpdated().atZone(ZoneId.of("UTC")).toInstant()));
    }
    return Optional.ofNullable(secretDto);
  }

  private void checkAvailabilityOfSecretSafe(String safe) {
    String errorMsg = null;
    try {
      // isBlank short-circuits, so the library is never asked about a null or blank safe name.
      if (StringUtils.isBlank(safe) || !secretManagementService.isSafeExist(safe)) {
        errorMsg = "Secret service can't be initialized because provided safe ["
            + safe + "] isn't existed.";
      }
    } catch (SecretManagementException e) {
      errorMsg = "Secret service can't be initialized. Error: " + e.getMessage();
    }
    // errorMsg is set only on the two failure paths, so a non-empty message means construction
    // must fail.
    if (StringUtils.isNotEmpty(errorMsg)) {
      throw new IllegalStateException(errorMsg);
    }
  }

  private boolean checkEntryExists(String alias) throws SecretManagementException {
    // Any non-null record counts as existing; exceptions propagate to the caller's catch block.
    return loadSecret(alias) != null;
  }

  private Secret loadSecret(String alias) throws SecretManagementException {
    return secretManagementService.readSecret(clientSafe, alias);
  }

  /**
   * Serves both create and overwrite, so it checks nothing itself and returns whatever addSecret
   * reports, or false on an exception.
   */
  private boolean saveProtectedValue(String alias, String key, String value) {
    boolean isSuccess = false;
    var secret = new Secret(alias, key, value);

    try {
      isSuccess = secretManagementService.addSecret(clientSafe, secret);
    } catch (SecretManagementException e) {
      logger.error("Secrets vault operation is failed.", e);
    }
    return isSuccess;
  }

  /**
   * No existence check is made, so the result for an absent alias is whatever the library's
   * deleteSecret returns.
   */
  private boolean deleteSecretFromSafe(String alias) {
    boolean isSuccess = false;

    try {
      isSuccess = secretManagementService.deleteSecret(clientSafe, alias);
    } catch (SecretManagementException e) {
      logger.error("Secrets vault is unavailable", e);
    }
    return isSuccess;
  }
}
