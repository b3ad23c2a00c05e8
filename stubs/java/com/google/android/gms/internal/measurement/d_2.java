// STAND-IN for an obfuscated Google Play Services measurement enum (not served by any registry):
// the script engine's operators. app/analytics switches on their ordinals (ADD 0, DIVIDE 21,
// MODULUS 44, MULTIPLY 45, NEGATE 46, POST_DECREMENT 52, POST_INCREMENT 53, PRE_DECREMENT 55,
// PRE_INCREMENT 56, SUBTRACT 59), so the unnamed operators OPn hold the places between them.
package com.google.android.gms.internal.measurement;

public enum d_2 {
    ADD, OP1, OP2, OP3, OP4, OP5, OP6, OP7, OP8, OP9, OP10, OP11, OP12, OP13, OP14, OP15, OP16, OP17, OP18, OP19, OP20,
    DIVIDE, OP22, OP23, OP24, OP25, OP26, OP27, OP28, OP29, OP30, OP31, OP32, OP33, OP34, OP35, OP36, OP37, OP38, OP39,
    OP40, OP41, OP42, OP43,
    MODULUS, MULTIPLY, NEGATE, OP47, OP48, OP49, OP50, OP51,
    POST_DECREMENT, POST_INCREMENT, OP54,
    PRE_DECREMENT, PRE_INCREMENT, OP57, OP58,
    SUBTRACT
}
