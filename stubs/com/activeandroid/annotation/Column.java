package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for ActiveAndroid's {@code @Column} (not served by any registry): marks a model field
 * that is stored in a column. The name defaults to the field name; {@code unique} makes the
 * column unique on its own; {@code uniqueGroups} names the columns that are unique together.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    String name() default "";

    boolean unique() default false;

    String[] uniqueGroups() default {};
}
