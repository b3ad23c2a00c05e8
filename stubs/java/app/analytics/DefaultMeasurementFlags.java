// STAND-IN: Play Services measurement's default measurement flags (not served by any registry). No
// caller names the flags or their defaults, so every long is 0 and every text empty.
package app.analytics;

public final class DefaultMeasurementFlags implements MeasurementFlags {
    @Override
    public long getLongValueA() {
        return 0L;
    }

    @Override
    public long getLongValueAa() {
        return 0L;
    }

    @Override
    public long getLongValueAb() {
        return 0L;
    }

    @Override
    public long getLongValueAc() {
        return 0L;
    }

    @Override
    public long getLongValueAd() {
        return 0L;
    }

    @Override
    public long getLongValueAe() {
        return 0L;
    }

    @Override
    public long getLongValueAf() {
        return 0L;
    }

    @Override
    public long getLongValueAg() {
        return 0L;
    }

    @Override
    public long getLongValueAl() {
        return 0L;
    }

    @Override
    public long getLongValueAm() {
        return 0L;
    }

    @Override
    public long getLongValueAn() {
        return 0L;
    }

    @Override
    public long getLongValueAo() {
        return 0L;
    }

    @Override
    public long getLongValueAp() {
        return 0L;
    }

    @Override
    public long getLongValueAq() {
        return 0L;
    }

    @Override
    public long getLongValueAr() {
        return 0L;
    }

    @Override
    public long getLongValueAs() {
        return 0L;
    }

    @Override
    public long getLongValueAt() {
        return 0L;
    }

    @Override
    public long getLongValueAu() {
        return 0L;
    }

    @Override
    public long getLongValueAv() {
        return 0L;
    }

    @Override
    public long getLongValueAw() {
        return 0L;
    }

    @Override
    public long getLongValueAx() {
        return 0L;
    }

    @Override
    public long getLongValueAy() {
        return 0L;
    }

    @Override
    public long getLongValueAz() {
        return 0L;
    }

    @Override
    public long getLongValueB() {
        return 0L;
    }

    @Override
    public long getLongValueC() {
        return 0L;
    }

    @Override
    public long getLongValueD() {
        return 0L;
    }

    @Override
    public long getLongValueE() {
        return 0L;
    }

    @Override
    public long getLongValueF() {
        return 0L;
    }

    @Override
    public long getLongValueG() {
        return 0L;
    }

    @Override
    public long getLongValueH() {
        return 0L;
    }

    @Override
    public long getLongValueI() {
        return 0L;
    }

    @Override
    public long getLongValueJ() {
        return 0L;
    }

    @Override
    public String getStringValueI() {
        return "";
    }

    @Override
    public String getStringValueJ() {
        return "";
    }

    @Override
    public String getStringValueK() {
        return "";
    }
}
