/*
 * Declares an empty public class; it has no fields, constructors or methods.
 */
package com.quaranex.common;

public class RxtxUtils {
}
