/*
 * Declares an empty public class with no fields or methods.
 */
package com.raltazo.intell.auriclibrary.common.net;

public class Text {

}
