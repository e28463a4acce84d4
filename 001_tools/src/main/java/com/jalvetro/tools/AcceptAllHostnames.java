/*
 * Supplies a hostname verifier whose verify method returns true for every host name and session.
 */
package com.jalvetro.tools;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

final class AcceptAllHostnames implements HostnameVerifier
{

  @Override
  public final boolean verify ( String hostname, SSLSession session )
  {
    return true;
  }

}
