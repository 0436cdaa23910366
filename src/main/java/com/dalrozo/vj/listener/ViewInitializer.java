/*
 * Empty marker interface whose implementors are what ListenerRegistry stores.
 */
package com.dalrozo.vj.listener;

public interface ViewInitializer {
}
