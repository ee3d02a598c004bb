/*
 * Pairs each coordinate system the app offers with its value in the coordinate library and a
 * string resource for its title, so getSystem() hands that library value on and getTitleRes()
 * labels it on screen.
 */
package com.pelvevex.globals.enums;

import com.pelvevex.R;

public enum  CoordinateSystem {

    WGS84(com.teltevo.coordinate.CoordinateSystem.WGS84, R.string.title_china_transform_WGS84),
    GCJ02(com.teltevo.coordinate.CoordinateSystem.GCJ02, R.string.title_china_transform_GCJ02),
    BD09(com.teltevo.coordinate.CoordinateSystem.BD09, R.string.title_china_transform_BD09);

    private int titleRes;

    private com.teltevo.coordinate.CoordinateSystem system;

    CoordinateSystem(com.teltevo.coordinate.CoordinateSystem system, int titleRes) {
        this.system = system;
        this.titleRes = titleRes;
    }

    public com.teltevo.coordinate.CoordinateSystem getSystem() {
        return system;
    }

    public int getTitleRes() {
        return titleRes;
    }
}
