// Stand-in for the maker's secret management library, which no registry serves.
package com.dorsadex.secretmanagement;

import com.dorsadex.secretmanagement.client.model.Secret;
import com.dorsadex.secretmanagement.exception.SecretManagementException;

public interface ISecretManagementService {

  boolean isSafeExist(String safe) throws SecretManagementException;

  /** @return the secret stored under the alias, or null where the alias holds nothing */
  Secret readSecret(String safe, String alias) throws SecretManagementException;

  boolean addSecret(String safe, Secret secret) throws SecretManagementException;

  /** @return false where the alias holds nothing */
  boolean deleteSecret(String safe, String alias) throws SecretManagementException;
}
