// STAND-IN for an obfuscated Google Play Services measurement class (not served by any registry):
// the configuration message that ConfigBuilder builds. Only the members app/analytics calls are
// here; the fields are kept by name (o2_2).
package com.google.android.gms.internal.measurement;

import java.util.List;

public class t1_2 extends o2_2 {
    private static final t1_2 DEFAULT = new t1_2();

    public static t1_2 K1() {
        return DEFAULT;
    }

    public static int zza;

    public static void q0(t1_2 m, long value) {
        m.set("timestamp", value);
    }

    public static void N(t1_2 m) {
        m.clear("timestamp");
    }

    public static void z0(t1_2 m, String value) {
        m.set("alias", value);
    }

    public static void B0(t1_2 m) {
        m.clear("alias");
    }

    public static void d0(t1_2 m, long value) {
        m.set("duration", value);
    }

    public static void g0(t1_2 m) {
        m.clear("duration");
    }

    public static void Q0(t1_2 m, String value) {
        m.set("label", value);
    }

    public static void a0(t1_2 m) {
        m.clear("label");
    }

    public static void N0(t1_2 m) {
        m.clear("description");
    }

    public static void U(t1_2 m, long value) {
        m.set("count", value);
    }

    public static void L0(t1_2 m) {
        m.clear("count");
    }

    public static void J0(t1_2 m, long value) {
        m.set("offset", value);
    }

    public static void Y(t1_2 m) {
        m.clear("offset");
    }

    public static void P(t1_2 m, int index, o1_2 value) {
        m.setAt("items", index, value);
    }

    public static void p0(t1_2 m) {
        m.clear("items");
    }

    public static void C0(t1_2 m, int value) {
        m.set("priority", value);
    }

    public static void m0(t1_2 m, String value) {
        m.set("category", value);
    }

    public static void G0(t1_2 m, int value) {
        m.set("level", value);
    }

    public static void y0(t1_2 m, String value) {
        m.set("source", value);
    }

    public static void Q(t1_2 m, String value) {
        m.set("target", value);
    }

    public static void h0(t1_2 m, String value) {
        m.set("origin", value);
    }

    public static void M(t1_2 m, long value) {
        m.set("budget", value);
    }

    public static void W0(t1_2 m, long value) {
        m.set("limit", value);
    }

    public static void f0(t1_2 m, String value) {
        m.set("path", value);
    }

    public static void Z(t1_2 m, boolean value) {
        m.set("enabled", value);
    }

    public static void P0(t1_2 m, String value) {
        m.set("action", value);
    }

    public static void O0(t1_2 m, String value) {
        m.set("platform", value);
    }

    public static void R(t1_2 m, u1_2 value) {
        m.set("attribute", value);
    }

    public static void M0(t1_2 m, long value) {
        m.set("window", value);
    }

    public static void K0(t1_2 m, long value) {
        m.set("sequence", value);
    }

    public static void o0(t1_2 m, int value) {
        m.set("version", value);
    }

    public static void X(t1_2 m, String value) {
        m.set("region", value);
    }

    public static void O(t1_2 m, int value) {
        m.set("status", value);
    }

    public static void i0(t1_2 m, boolean value) {
        m.set("debug", value);
    }

    public static void I0(t1_2 m, long value) {
        m.set("start", value);
    }

    public static void S0(t1_2 m, int value) {
        m.set("end", value);
    }

    public static void H0(t1_2 m, long value) {
        m.set("retry", value);
    }

    public static void X0(t1_2 m, long value) {
        m.set("maxAge", value);
    }

    public static void D0(t1_2 m, int index, x1_2 value) {
        m.setAt("entries", index, value);
    }

    public static void R0(t1_2 m, String value) {
        m.set("key", value);
    }

    public static void j0(t1_2 m, Iterable<? extends m1_2> values) {
        m.addAll("items", values);
    }

    public static void A0(t1_2 m, Iterable<? extends o1_2> values) {
        m.addAll("values", values);
    }

    public static void S(t1_2 m, Iterable<? extends Integer> values) {
        m.addAll("ids", values);
    }

    public static void U0(t1_2 m, String value) {
        m.set("identifier", value);
    }

    public static void F0(t1_2 m, Iterable<? extends x1_2> values) {
        m.addAll("entries", values);
    }

    public static void b0(t1_2 m, String value) {
        m.set("subject", value);
    }

    public static void T(t1_2 m, o1_2 value) {
        m.addAll("items", java.util.Collections.singletonList(value));
    }

    public static void T0(t1_2 m, String value) {
        m.set("host", value);
    }

    public static void E0(t1_2 m, x1_2 value) {
        m.addAll("entries", java.util.Collections.singletonList(value));
    }

    public static void V0(t1_2 m, String value) {
        m.set("query", value);
    }

    public static void n0(t1_2 m, int value) {
        m.set("limitCount", value);
    }

    public static void c0(t1_2 m) {
        m.clear("entries");
    }

    public static void e0(t1_2 m, int value) {
        m.set("size", value);
    }

    public static void l0(t1_2 m) {
        m.clear("values");
    }

    public static void V(t1_2 m, long value) {
        m.set("interval", value);
    }

    public int r1() {
        return list("entries").size();
    }

    public x1_2 L1(int index) {
        return (x1_2) list("entries").get(index);
    }

    public String N1() {
        return string("key");
    }

    public String C() {
        return string("name");
    }

    public String D() {
        return string("label");
    }

    public List<o1_2> K() {
        return list("items");
    }

    public List<x1_2> L() {
        return list("entries");
    }

    public int w1() {
        return (int) number("status");
    }

    public long B1() {
        return number("start");
    }

    public long F1() {
        return number("end");
    }

    public o1_2 I1(int index) {
        return (o1_2) list("items").get(index);
    }
}
