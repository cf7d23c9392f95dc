// Stand-in for Realm's FieldAttribute: the type of addField's trailing arguments (the app passes none).
package io.realm;

/**
 * This enum has no constants, unlike Realm's, which has INDEXED, PRIMARY_KEY and REQUIRED.
 */
public enum FieldAttribute {
}
