// STAND-IN for an obfuscated Google Play Services measurement class (not served by any registry):
// the configuration's attribute message (built by AttributeBuilder). app/analytics only passes it
// on.
package com.google.android.gms.internal.measurement;

public class u1_2 extends o2_2 {
}
