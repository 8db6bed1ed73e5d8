/*
 * Annotation kept at run time, allowed only on methods, with one required int value that
 * reflection can read.
 */
package com.raltazo.intell.auriclibrary.common.permission.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 授权成功的权限处理
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnMPermissionGranted {
    int value();
}
