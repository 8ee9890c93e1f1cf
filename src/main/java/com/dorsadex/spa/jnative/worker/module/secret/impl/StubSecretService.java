/*
 * Provides the SecretService used when the mock property is true; every change reports failure
 * with false and every lookup returns an empty Optional, without touching any storage.
 */
package com.dorsadex.spa.jnative.worker.module.secret.impl;

import com.dorsadex.spa.jnative.worker.module.secret.SecretService;
import com.dorsadex.spa.jnative.worker.module.secret.entity.SecretDto;

import java.util.Optional;

public class StubSecretService implements SecretService {

  @Override
  public boolean createSecret(String alias, String key, String value) {
    return false;
  }

  @Override
  public boolean updateSecret(String alias, String key, String newValue) {
    return false;
  }

  @Override
  public boolean deleteSecret(String alias) {
    return false;
  }

  @Override
  public boolean resetSecret(String alias) {
    // Returns false even for aliases the real service would hold, since the stub keeps nothing.
    return false;
  }

  @Override
  public Optional<SecretDto> getSecret(String alias) {
    return Optional.empty();
  }

}
