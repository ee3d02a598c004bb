/*
 * Names three geographic coordinate systems; the constants carry no data or behaviour.
 */
package com.teltevo.coordinate;

public enum CoordinateSystem {
	WGS84,   // 全球坐标系
	GCJ02,   // 中国加密坐标系
	BD09;
}
