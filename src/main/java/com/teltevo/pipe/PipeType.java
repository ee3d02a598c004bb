/*
 * Maps pipe material ids to a quartic polynomial of a height input clamped to the range 1 to 40. A
 * static table holds the built-in materials; pipeTypeOfOrdinal looks one up by id, getVelocity
 * evaluates its polynomial, and updateVelocity overwrites the coefficients in place. Because
 * callers share the table entries, an update changes the result for every holder of that entry.
 */
package com.teltevo.pipe;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class PipeType implements Serializable {
    private double quarticCoeff;
    private double cubicCoeff;
    private double quadraticCoeff;
    private double linearCoeff;
    private double offset;

    public int m_nId;
    public String m_tDisplayName;

    @JsonIgnore
    public static PipeType[] m_acPipeType = new PipeType[] {
            new PipeType(0, "Steel", 0.0008748495, -0.0763748401, 2.3529119233, -37.5816129848, 1407.2132138629),
            new PipeType(1, "Ac", 0.0024508539, -0.2270318936, 7.1519088067, -88.6817706022, 1396.3295778267),
            new PipeType(2, "CI", 0.0008748495, -0.0763748401, 2.3529119233, -37.5816129848, 1407.2132138629),
            new PipeType(3, "DI", 0.0006794727, -0.0658896083, 2.3977348657, -45.2491727823, 1468.1065744501),
            new PipeType(4, "PVC", 0.0000451355, -0.0040332097, 0.1199782076, -1.3469913069, 487.5347612915),
            new PipeType(5, "PE", 0.0000632546, -0.0050725094, 0.1251385818, -0.9713887291, 376.4825346139),
            new PipeType(9, "MDPE", 0.0000632546, -0.0050725094, 0.1251385818, -0.9713887291, 376.4825346139),
            new PipeType(7, "Copper", 0.0011175562, -0.1041187251, 3.4195661744, -51.1216822453, 1317.1117146680),
            new PipeType(8, "Lead", 0.0006689965, -0.0618515564, 1.9875593999, -29.0554783929, 1068.4530137331), };

    /**
     * No-arg constructor leaves every coefficient at zero, so getVelocity returns 0 until
     * updateVelocity sets values.
     */
    public PipeType() {}

    @JsonIgnore
    public PipeType(int nId,
                    String tDisplayName,
                    double quarticCoeff,
                    double cubicCoeff,
                    double quadraticCoeff,
                    double linearCoeff,
                    double offset) {
        this.m_nId = nId;
        this.m_tDisplayName = tDisplayName;
        this.quarticCoeff = quarticCoeff;
        this.cubicCoeff = cubicCoeff;
        this.quadraticCoeff = quadraticCoeff;
        this.linearCoeff = linearCoeff;
        this.offset = offset;
    }

    @JsonIgnore
    public static PipeType pipeTypeOfOrdinal(int nOrdinal) {
        PipeType result = m_acPipeType[0];
        for (PipeType ePipeType : m_acPipeType) {
            if (ePipeType.m_nId == nOrdinal) {
                result = ePipeType;
                break;
            }
        }

        return result;
    }

    @JsonIgnore
    public double getVelocity(double height) {
        // Inputs are clamped first, so 50 evaluates as 40 and 0.5 as 1; at height 1 the result is
        // simply the sum of the five coefficients.
        if (height > 40) {
            height = 40;
        }

        if (height < 1) {
            height = 1;
        }

        return this.quarticCoeff * Math.pow(height, 4) +
                this.cubicCoeff * Math.pow(height, 3) +
                this.quadraticCoeff * Math.pow(height, 2) +
                this.linearCoeff * height +
                this.offset;
    }

    @JsonIgnore
    @Override
    public String toString() {
        return m_tDisplayName;
    }

    @JsonIgnore
    public int updateVelocity(double quarticCoeff,
                              double cubicCoeff,
                              double quadraticCoeff,
                              double linearCoeff,
                              double offset) {
        int nResult = 0;
        this.quarticCoeff = quarticCoeff;
        this.cubicCoeff = cubicCoeff;
        this.quadraticCoeff = quadraticCoeff;
        this.linearCoeff = linearCoeff;
        this.offset = offset;
        return nResult;
    }
}
