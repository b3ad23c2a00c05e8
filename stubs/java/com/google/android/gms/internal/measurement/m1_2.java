// STAND-IN for an obfuscated Google Play Services measurement class (not served by any registry):
// a message added to the configuration's items in bulk. app/analytics only passes it on.
package com.google.android.gms.internal.measurement;

public class m1_2 extends o2_2 {
}
