// Stand-in for Fabric's Kit: the base type of the kits passed to Fabric.with. Nothing is reported.
package io.fabric.sdk.android;

/**
 * Fabric's Kit is generic and declares abstract methods every kit implements; this one is empty.
 */
public abstract class Kit {
}
