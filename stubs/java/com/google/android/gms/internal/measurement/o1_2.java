// STAND-IN for an obfuscated Google Play Services measurement class (not served by any registry): a
// message held in the configuration's items (built by ItemBuilder2). app/analytics only passes it
// on.
package com.google.android.gms.internal.measurement;

public class o1_2 extends o2_2 {
}
