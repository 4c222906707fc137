/*
 * Method annotation, readable by reflection at runtime, with a required string value and an
 * optional id.
 */
package com.zenrovia.ask.annotations;

import com.zenrovia.ask.Constants;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface AskDenied {
	String value();
	/**
	 * Leaving id unset gives DEFAULT_ID from Constants.
	 */
	int id() default Constants.DEFAULT_ID;
}
