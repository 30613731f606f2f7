/*
 * Deprecated, non-instantiable holder that exposes one string constant read from b.a.
 */
package com.google.ads;

import com.google.android.gms.a.b;

@Deprecated
public final class AdRequest {
  
  public static final String adRequestTag = b.a;
  
  private AdRequest() {
    // Cannot be instantiated.
  }
}
