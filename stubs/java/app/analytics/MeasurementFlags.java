// STAND-IN: Play Services measurement's measurement flag set (not served by any registry). No
// caller names the flags or their defaults, so only the getters MeasurementFlagsProvider calls are
// here.
package app.analytics;

/** The measurement flags MeasurementFlagsProvider reads. */
public interface MeasurementFlags {
    long getLongValueA();

    long getLongValueAa();

    long getLongValueAb();

    long getLongValueAc();

    long getLongValueAd();

    long getLongValueAe();

    long getLongValueAf();

    long getLongValueAg();

    long getLongValueAl();

    long getLongValueAm();

    long getLongValueAn();

    long getLongValueAo();

    long getLongValueAp();

    long getLongValueAq();

    long getLongValueAr();

    long getLongValueAs();

    long getLongValueAt();

    long getLongValueAu();

    long getLongValueAv();

    long getLongValueAw();

    long getLongValueAx();

    long getLongValueAy();

    long getLongValueAz();

    long getLongValueB();

    long getLongValueC();

    long getLongValueD();

    long getLongValueE();

    long getLongValueF();

    long getLongValueG();

    long getLongValueH();

    long getLongValueI();

    long getLongValueJ();

    String getStringValueI();

    String getStringValueJ();

    String getStringValueK();
}
