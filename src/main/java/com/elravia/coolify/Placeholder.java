/*
 * Empty final class with no fields or methods of its own.
 */
package com.elravia.coolify;

public final class Placeholder {}
