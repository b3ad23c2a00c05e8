// STAND-IN for an obfuscated Google Play Services measurement class (not served by any public
// registry): the schema of message type T in its shaded protobuf runtime. Only what the app's
// decompiled app/analytics code names is declared here.
package com.google.android.gms.internal.measurement;

public interface u2_2<T> {
}
