/*
 * Declares a class-level annotation, kept at runtime so reflection can read it, whose one required
 * element name must be given at every use.
 */
package com.chinamobile.ots.engine.auto.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 实体类对应的表名
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TableName {
	String name();
}
