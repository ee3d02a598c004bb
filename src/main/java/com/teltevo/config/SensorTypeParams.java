/*
 * Pairs a sensor type with its filter weights and frequency ranges, as built in the Constants
 * table.
 */
package com.teltevo.config;

import java.util.List;

public class SensorTypeParams
{
    //constructor:
    public SensorTypeParams(SampleEnums.SensorType sensorType, double[] filters, List<Constants.FilterRange> filtersRanges)
    {
        // Keeps the caller's array and list references uncopied, so later changes to them show
        // here despite final.
        this.m_eSensorType = sensorType;
        this.m_naFilters = filters;
        this.m_naFiltersRanges = filtersRanges;
    }

    public final SampleEnums.SensorType m_eSensorType;
    public final List<Constants.FilterRange> m_naFiltersRanges;
    public final double[] m_naFilters;
}
