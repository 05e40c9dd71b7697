/*
 * Runtime retention keeps the annotation readable by reflection while the app runs, and the
 * annotation is allowed only on fields.
 */
package com.renlano.global.base.annotaion;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a fragment field that BaseFragment fills with the view of resource name str_ID and
 * resource type type (e.g. "id").
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewMapping {

    String str_ID();

    String type();
}
