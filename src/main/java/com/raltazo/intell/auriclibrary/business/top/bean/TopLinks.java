/*
 * Declares a class with no fields or methods.
 */
package com.raltazo.intell.auriclibrary.business.top.bean;

public class TopLinks {
}
