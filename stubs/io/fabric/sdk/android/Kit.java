// Stand-in for Fabric's Kit: one reporting tool handed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
