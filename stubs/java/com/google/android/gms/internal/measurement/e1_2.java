// STAND-IN for an obfuscated Google Play Services measurement class (not served by any registry):
// an item message of an expression. app/analytics only passes it on.
package com.google.android.gms.internal.measurement;

public class e1_2 extends o2_2 {
}
