/*
 * Exposes one custom permission name as a nested string constant.
 */
package com.miletro.hh.schedule;

public final class Manifest {
  public static final class permission {
    public static final String schedule = "getui.permission.GetuiService.com.shxt.hh.schedule";
  }
}
