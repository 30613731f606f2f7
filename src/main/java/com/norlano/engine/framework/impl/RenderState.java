/*
 * An enum with a single constant, Initialized.
 */
package com.norlano.engine.framework.impl;

/**
 * State of a renderer.
 */
public enum RenderState {
	Initialized
}
