/*
 * Declares an empty public class with no fields or methods.
 */
package com.dalvinor.automecanica.ui.serviceProvider;

public class Test {
}
