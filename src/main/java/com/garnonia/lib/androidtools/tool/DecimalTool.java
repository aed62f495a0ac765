/*
 * Singleton number helpers: precision rounds a double half-up to a given number of decimal places,
 * and getDotSize counts the digits after the point, ignoring trailing zeros.
 */
package com.garnonia.lib.androidtools.tool;

import java.math.BigDecimal;

public class DecimalTool
{
    private static DecimalTool instance = new DecimalTool();

    private DecimalTool()
    {
    }

    public static DecimalTool getInstance()
    {
        return instance;
    }

    public double precision(double decimal, int scale)
    {
        // new BigDecimal(double) uses the exact binary value, so 2.675, stored slightly below,
        // rounds to 2.67 at scale 2.
        BigDecimal db = new BigDecimal(decimal);
        return db.setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public int getDotSize(double dotValue)
    {
        int size = 0;
        // Whole numbers return 0 early. valueOf works from the shortest decimal text, so 1.250
        // becomes "1.25" and gives 2.
        if (Math.floor(dotValue) != dotValue)
        {
            String valueString = BigDecimal.valueOf(dotValue).stripTrailingZeros().toPlainString();
            int dotIndex = valueString.indexOf(".");
            if (dotIndex != -1)
            {
                valueString = valueString.substring(dotIndex + 1);
                size = valueString.length();
            }
        }
        return size;
    }
}
