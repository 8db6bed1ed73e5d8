/*
 * Declares an empty public class named Test with no members.
 */
package com.raltazo.intell.auriclibrary.business;

public class Test {
}
