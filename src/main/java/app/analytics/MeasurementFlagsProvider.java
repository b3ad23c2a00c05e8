/*
 * Static facade over a single MeasurementFlags object: INSTANCE builds a DefaultMeasurementFlags
 * in its constructor and wraps it with Providers.of and Providers.memoize. Each static getter
 * calls get() on INSTANCE and forwards to the method with the same name, returning its long or
 * String unchanged, so callers need no reference to the flags object.
 */
package app.analytics;

public final class MeasurementFlagsProvider implements Provider<MeasurementFlags> {
    /**
     * Built during class initialization, so the DefaultMeasurementFlags object exists before the
     * first getter returns.
     */
    public static final MeasurementFlagsProvider INSTANCE = new MeasurementFlagsProvider();
    public final Provider<MeasurementFlags> provider;

    public MeasurementFlagsProvider() {
        // The DefaultMeasurementFlags object is created here, eagerly, not on the first get call.
        this.provider = Providers.memoize(Providers.of(new DefaultMeasurementFlags()));
    }

    /**
     * Every long getter below follows this one shape; adding a flag means adding a matching method
     * to MeasurementFlags and a forwarder here with the same name.
     */
    public static long getLongValueA() {
        return INSTANCE.get().getLongValueA();
    }

    public static long getLongValueAa() {
        return INSTANCE.get().getLongValueAa();
    }

    public static long getLongValueAb() {
        return INSTANCE.get().getLongValueAb();
    }

    public static long getLongValueAc() {
        return INSTANCE.get().getLongValueAc();
    }

    public static long getLongValueAd() {
        return INSTANCE.get().getLongValueAd();
    }

    public static long getLongValueAe() {
        return INSTANCE.get().getLongValueAe();
    }

    public static long getLongValueAf() {
        return INSTANCE.get().getLongValueAf();
    }

    public static long getLongValueAg() {
        return INSTANCE.get().getLongValueAg();
    }

    public static long getLongValueAl() {
        return INSTANCE.get().getLongValueAl();
    }

    public static long getLongValueAm() {
        return INSTANCE.get().getLongValueAm();
    }

    public static long getLongValueAn() {
        return INSTANCE.get().getLongValueAn();
    }

    public static long getLongValueAo() {
        return INSTANCE.get().getLongValueAo();
    }

    public static long getLongValueAp() {
        return INSTANCE.get().getLongValueAp();
    }

    public static long getLongValueAq() {
        return INSTANCE.get().getLongValueAq();
    }

    public static long getLongValueAr() {
        return INSTANCE.get().getLongValueAr();
    }

    public static long getLongValueAs() {
        return INSTANCE.get().getLongValueAs();
    }

    public static long getLongValueAt() {
        return INSTANCE.get().getLongValueAt();
    }

    public static long getLongValueAu() {
        return INSTANCE.get().getLongValueAu();
    }

    public static long getLongValueAv() {
        return INSTANCE.get().getLongValueAv();
    }

    public static long getLongValueAw() {
        return INSTANCE.get().getLongValueAw();
    }

    public static long getLongValueAx() {
        return INSTANCE.get().getLongValueAx();
    }

    public static long getLongValueAy() {
        return INSTANCE.get().getLongValueAy();
    }

    public static long getLongValueAz() {
        return INSTANCE.get().getLongValueAz();
    }

    /**
     * The getters are ordered by name, not by any grouping of the flags they read; each is
     * independent and may be called in any order.
     */
    public static long getLongValueB() {
        return INSTANCE.get().getLongValueB();
    }

    public static long getLongValueC() {
        return INSTANCE.get().getLongValueC();
    }

    public static long getLongValueD() {
        return INSTANCE.get().getLongValueD();
    }

    public static long getLongValueE() {
        return INSTANCE.get().getLongValueE();
    }

    public static long getLongValueF() {
        return INSTANCE.get().getLongValueF();
    }

    public static long getLongValueG() {
        return INSTANCE.get().getLongValueG();
    }

    public static long getLongValueH() {
        return INSTANCE.get().getLongValueH();
    }

    public static long getLongValueI() {
        return INSTANCE.get().getLongValueI();
    }

    public static long getLongValueJ() {
        return INSTANCE.get().getLongValueJ();
    }

    /**
     * String getters forward the same way; any null returned by MeasurementFlags is passed on
     * unchanged.
     */
    public static String getStringValueI() {
        return INSTANCE.get().getStringValueI();
    }

    public static String getStringValueJ() {
        return INSTANCE.get().getStringValueJ();
    }

    public static String getStringValueK() {
        return INSTANCE.get().getStringValueK();
    }

    @Override
    public final MeasurementFlags get() {
        return this.provider.get();
    }
}
