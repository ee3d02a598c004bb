/*
 * Holds one settled node's shortest-path result: its predecessor and its cost from the source.
 */
package com.teltevo.pipegraph;

import com.teltevo.f.session.GeoPoint;

import java.util.Map;

public class PathNode
{
	public PathNode( Map.Entry<Integer, GeoPoint> prev, Double dist ) { previous = prev; distance = dist; }

	public Map.Entry<Integer, GeoPoint> previous;
	public Double distance;//from source
}
