/*
 * Declares an empty public class with no fields or methods.
 */
package com.meldatec.itangying.tools;

public class CommonReference {
}
