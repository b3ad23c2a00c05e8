// STAND-IN for an obfuscated Google Play Services measurement class (not served by any registry):
// a message of its shaded protobuf-lite copy that can carry extensions. ExtensionRegistry only uses
// it as a key.
package com.google.android.gms.internal.measurement;

public class r2_2 extends o2_2 {
}
