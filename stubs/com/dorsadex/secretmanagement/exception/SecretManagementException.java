// Stand-in for the maker's secret management library, which no registry serves.
package com.dorsadex.secretmanagement.exception;

public class SecretManagementException extends Exception {

  public SecretManagementException(String message, Throwable cause) {
    super(message, cause);
  }
}
