// STAND-IN for an obfuscated Google Play Services measurement class (not served by any public
// registry): an entry added to a ValueList. Only what app/analytics names is declared here.
package com.google.android.gms.internal.measurement;

public class g2_2 {
}
