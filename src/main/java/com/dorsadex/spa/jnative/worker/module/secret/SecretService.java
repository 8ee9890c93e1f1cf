package com.dorsadex.spa.jnative.worker.module.secret;

import com.dorsadex.spa.jnative.worker.module.secret.entity.SecretDto;

import java.util.Optional;

/**
 * Both implementations here report failure as false or an empty Optional rather than by throwing a
 * store exception. So false can mean a duplicate alias, a missing alias, a store error or the
 * stub.
 */
public interface SecretService {

  /**
   * Allow to save new secret to the module secrets container. <b>Note:</b> It can't be used in some configurations!
   *
   * @param alias - alias of the secret
   * @param key - key of the secret
   * @param value - value of the secret
   * @return true if value was saved successfully
   */
  boolean createSecret(String alias, String key, String value);

  /**
   * Allow to update existed secret to the module secrets container. <b>Note:</b> It can't be used in some
   * configurations!
   *
   * @param alias - alias of the secret
   * @param key - key of the secret
   * @param newValue - new value of the secret
   * @return true if value was saved successfully
   */
  boolean updateSecret(String alias, String key, String newValue);

  /**
   * Allow to delete existed secret from the module secrets container. <b>Note:</b> It can't be used in some
   * configurations!
   *
   * @param alias - alias of the secret
   * @return true if value was deleted successfully
   */
  boolean deleteSecret(String alias);

  /**
   * Reset existed secret to the module secrets container and generate randomly new value for this alias. <b>Note:</b> It
   * can't be used in some configurations!
   *
   * @param alias - alias of the secret
   * @return true if value was saved successfully
   */
  boolean resetSecret(String alias);

  /**
   * Return secret as DTO
   *
   * @param alias - alias of the secret
   * @return secret encapsulated in {@link SecretDto} if entry exists, or Optional.empty() - otherwise
   */
  Optional<SecretDto> getSecret(String alias);

}
