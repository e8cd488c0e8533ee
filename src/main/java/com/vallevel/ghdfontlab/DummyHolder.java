/*
 * Empty abstract type that declares no members or behavior.
 */
package com.vallevel.ghdfontlab;

public abstract class DummyHolder { }
