package com.calveto;

/**
 * The root type of preference contracts; it declares no members.
 */
public interface PreferenceStore {}
