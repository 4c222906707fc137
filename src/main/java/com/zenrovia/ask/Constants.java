/*
 * Holds the default id that both method annotations fall back to, plus three string keys.
 */
package com.zenrovia.ask;

public interface Constants {
	int DEFAULT_ID=987655678;
	String GRANT_RESULTS="__grant_results__";
	String PERMISSIONS="__permissions__";
	String RATIONAL_MESSAGES="__rational_messages__";
}
