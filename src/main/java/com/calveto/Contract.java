/*
 * Declares an interface that adds no members beyond those inherited from PreferenceStore.
 */
package com.calveto;

public interface Contract extends PreferenceStore {}
