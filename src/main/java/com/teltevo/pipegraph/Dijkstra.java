/*
 * Finds a least travel-time route over a PipeGraph and turns it into LocationRecords. runDijkstra
 * settles nodes outward from the source until the target is extracted, leaving a predecessor and
 * cost for each settled node. buildPath walks those predecessors back from the target, and
 * buildPathThrough joins two such walks. The loop end and the target check compare with ==, so the
 * entries passed in must be the same objects the graph holds.
 */
package com.teltevo.pipegraph;

import com.teltevo.ValueHolder;
import com.teltevo.f.session.GeoPoint;
import com.teltevo.f.session.LocationRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class Dijkstra
{
	/**
	 * Records run target first and source last, and each record's m_LenInSec is replaced by the
	 * time of the hop on its target side. For target T, then A, then source S, with hop times T–A
	 * 5 and A–S 3: T gets 0, A gets 5, S gets 3, and totalTime is 8.
	 */
	public static ArrayList<LocationRecord> buildPath( PipeGraph graph, Map.Entry<Integer, GeoPoint> source, Map.Entry<Integer, GeoPoint> target, 
		ValueHolder<Double> totalDist, ValueHolder<Double> totalTime )
	{
		Map<Map.Entry<Integer, GeoPoint>, PathNode> traceResult = runDijkstra( graph, source, target );

		Map.Entry<Integer, GeoPoint> cur = target;
		Map.Entry<Integer, GeoPoint> prev = null;
		ArrayList<LocationRecord> retval = new ArrayList<LocationRecord>();
		totalDist.value = totalTime.value = 0d;
		double prevLen = 0;
		
		while( cur != source )
		{
			prev = traceResult.get( cur ).previous;
			// No predecessor chain links the target to the source, so the caller gets an empty
			// list and zero totals.
			if( prev == null )
			{
				graph.logger.DebugPrint( "Dijkstra.shortestPathsWithPath", "next point is NULL." );
				totalDist.value = totalTime.value = 0d;
				return new ArrayList<LocationRecord>();
			}
			LocationRecord seg = graph.getSegment( cur, prev );
			double retrievedLen = seg.m_LenInSec;
			
			seg.m_LenInSec =  prevLen;

			retval.add( seg );
			// Totals use straight-line distance and unpenalized time, so penalties steer the
			// search but never enter the totals.
			double dd = GeoPoint.distFrom( cur.getValue().m_nLatitude, cur.getValue().m_nLongitude, prev.getValue().m_nLatitude, prev.getValue().m_nLongitude );;
			totalDist.value += dd;
			totalTime.value += retrievedLen;
			
			cur = prev;
			prevLen = retrievedLen;//next point length
		}

		retval.add( new LocationRecord( source.getValue(), prevLen, graph.speedModel ));
		return retval;
	}


	/**
	 * The result is the via-to-target leg, then an extra zero-time via record, then the
	 * source-to-via leg; the totals add both legs.
	 */
	public static ArrayList<LocationRecord> buildPathThrough( PipeGraph graph, Map.Entry<Integer, GeoPoint> source, 
		Map.Entry<Integer, GeoPoint> via, Map.Entry<Integer, GeoPoint> target, ValueHolder<Double> totalDist, 
		ValueHolder<Double> totalTime )
	{
		ArrayList<LocationRecord> result1 = buildPath( graph, source, via, totalDist, totalTime );
		
		ValueHolder<Double> totalDist2 = new ValueHolder<Double>();
		ValueHolder<Double> totalTime2 = new ValueHolder<Double>();
		ArrayList<LocationRecord> result2 = buildPath( graph, via, target, totalDist2, totalTime2 );
		
		totalDist.value += totalDist2.value;
		totalTime.value += totalTime2.value;
		
		result2.add( new LocationRecord( via.getValue(), 0, graph.speedModel ));
		result2.addAll( result1 );

		return result2;
	}

	public static Map<Map.Entry<Integer, GeoPoint>, PathNode> runDijkstra( PipeGraph graph, Map.Entry<Integer, GeoPoint> source, Map.Entry<Integer, GeoPoint> target )
	{
		MinQueue<GeoPoint> pq = new MinQueue<GeoPoint>();

		Map<Map.Entry<Integer, GeoPoint>, MinQueue.QueueEntry> queueNodes = new HashMap<Map.Entry<Integer, GeoPoint>, MinQueue.QueueEntry>();
		for( Map.Entry<Integer, GeoPoint> v : graph )
		{
			MinQueue.QueueEntry ee = pq.insert( v, Double.POSITIVE_INFINITY );
			queueNodes.put( v, ee );
		}
			
		MinQueue.QueueEntry src = queueNodes.get( source );
		pq.update( src, 0, null );

		Map<Map.Entry<Integer, GeoPoint>, PathNode> graphNodes = new HashMap<Map.Entry<Integer, GeoPoint>, PathNode>();
		
		while( !pq.isEmpty() )
		{				
			MinQueue.QueueEntry u = pq.extractMin();
			double dist = u.getDistance();

			graphNodes.put(u.getNode(), new PathNode(u.getPrevious(), u.getDistance()));

			if (u.getNode() == target)
				break;
				
			Hashtable<Map.Entry<Integer, GeoPoint>, Double> neighbors = graph.getNeighbors( u.getNode() );				
			Set<Map.Entry<Map.Entry<Integer, GeoPoint>, Double>> s = neighbors.entrySet();
			
			for( Iterator<Map.Entry<Map.Entry<Integer, GeoPoint>, Double>> iter = s.iterator(); iter.hasNext(); )
			{
				Map.Entry<Map.Entry<Integer, GeoPoint>, Double> et = iter.next();
				Map.Entry<Integer, GeoPoint> val = et.getKey();
				if (graphNodes.containsKey( val ))
					continue;
				
				double path_cost = et.getValue() + dist;
				MinQueue.QueueEntry node = queueNodes.get( val );				
				// Skipping candidates that are no cheaper than the target's tentative cost is
				// sound because getNeighbors only returns nonnegative costs.
				if( path_cost < node.getDistance() )
					if ( path_cost < queueNodes.get(target).getDistance())
					{
						pq.update( node, path_cost, u.getNode() );
					}
			}
		}
		
		return graphNodes;
	}
}
