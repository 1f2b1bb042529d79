/*
 * Declares an empty class with no fields and no methods.
 */
package com.miletro.hh.schedule.views;

public class FixNestedScrollView {
}
