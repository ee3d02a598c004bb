package com.pelvevex.globals.enums;

import com.pelvevex.R;
import com.pelvevex.globals.AppGlobals;

/**
 * Diameter unit class
 */
public enum DiameterUnit {

    /**
     * The factor is millimeters per inch. format() does not use it: it rounds to standard
     * millimeter sizes instead.
     */
    INCH(1., R.string.diameter_unit_inch),
    MILLIMETER(25.4, R.string.diameter_unit_millimeter);

    public final int titleRes;
    public final double factor;

    /**
     * Constructor
     */
    DiameterUnit(double factor, int titleRes) {
        this.factor = factor;
        this.titleRes = titleRes;
    }

    /**
     * Factory from ordinal
     * @return diameter unit
     */
    public static DiameterUnit fromOrdinal(int ordinal) {
        // An ordinal outside the declared range falls back to INCH.
        DiameterUnit result  = INCH;
        for (DiameterUnit mapType : DiameterUnit.values()) {
            if (mapType.ordinal() == ordinal) {
                result = mapType;
                break;
            }
        }
        return result;
    }

    /**
     * Diameter formatting
     * @return diameter
     */
    public String format(double value) {
        String result = "";
        try {
            if (this == MILLIMETER) {
                // round the inch diameter to a standard millimeter size
                int rounded_inch = ((int) value * 25);
                // The value is in inches. Whole inches count as 25 mm each, and quarter, half and
                // three-quarter fractions add 7, 13 or 20. For example, 2.5 gives 63, 3.05 gives
                // 75 and 2.3 gives 58.
                double fractional_inch = value % 1.;
                if (fractional_inch > .1) {
                    //closest standard size is .25: 1/4
                    if (fractional_inch < .2501 && fractional_inch > .2499) rounded_inch += 7;
                        //closest standard size is .5: 1/2
                    else if (fractional_inch < .5001 && fractional_inch > .4999)
                        rounded_inch += 13;
                        //closest standard size is .75: 3/4
                    else if (fractional_inch < .7501 && fractional_inch > .7499)
                        rounded_inch += 20;
                        //otherwise convert the exact value
                    else rounded_inch = (int) (25.4 * value);
                }

                result = String.format("%d", rounded_inch);
            } else {
                // INCH shows two decimals in the default locale, so 2.5 gives "2.50".
                result = String.format("%.2f", value);
            }
        } catch (Throwable e) {
            // On failure the result stays empty.
            AppGlobals.logError(e);
        }
        return result;
    }
}
