/* Stand-in for ProGuard's annotation of this name (not served by the registry): a plain marker. */
package proguard.annotation;

public @interface KeepPublicClassMembers {
}
