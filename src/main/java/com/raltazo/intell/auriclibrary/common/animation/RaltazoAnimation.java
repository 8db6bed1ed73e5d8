package com.raltazo.intell.auriclibrary.common.animation;

/**
 * Type of an unused field; it has no members.
 */
public class RaltazoAnimation {
}
