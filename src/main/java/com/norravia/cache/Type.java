/*
 * Storage kinds chosen through EasyCache.type, which defaults to SHARED_PREFERENCE.
 */
package com.norravia.cache;

/**
 * Type
 */
public enum Type {
	SHARED_PREFERENCE,
	FILE_IN_APP,
	FILE_ON_DISK,
}
