/*
 * Models a pipe network as points with implicit edges, for shortest-path searches. The constructor
 * stores the source and target entries, then samples start, end and evenly spaced inner points
 * along each pipe, each tagged with its pipe id. Edges are never stored: getNeighbors tests the
 * given node against every node with getTravelTime, whose rules decide both connectivity and cost.
 * getSegment turns a chosen hop into a LocationRecord with a pipe-specific or default speed model.
 */
package com.teltevo.pipegraph;

import com.teltevo.log.Debugger;
import com.teltevo.f.model.PipeLine;
import com.teltevo.f.session.GeoPoint;
import com.teltevo.f.session.LocationRecord;
import com.teltevo.velocity.PipeDiameterVelocity;
import com.teltevo.velocity.Velocity;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PipeGraph implements Iterable<Map.Entry<Integer, GeoPoint>>
{
	private ArrayList<Map.Entry<Integer, GeoPoint>> nodes;


	/**
	 * Only pipes with distinct endpoints are registered, so a node whose key is absent here falls
	 * back to the default speed.
	 */
	private HashMap<Integer, PipeLine> pipesById;//key=id, value=pipe

	public Velocity speedModel;

	private double penaltyFactor = 1;
	private boolean usePipeVelocity = false;
	public Debugger logger = null;

	public double getDefaultVelocity() { return speedModel.getValue(); }

	public PipeGraph(List<PipeLine> pipesArg, Map.Entry<Integer, GeoPoint> source, Map.Entry<Integer, GeoPoint> target, double penaltyFactor, Velocity velocity, 
		boolean usePipeVelocity, Debugger logger)
	{
		this.logger = logger;
		this.penaltyFactor = penaltyFactor;
		this.usePipeVelocity = usePipeVelocity;

		pipesById = new HashMap<Integer, PipeLine>();
		speedModel = velocity;

		// add nodes along each pipe
		nodes = new ArrayList<Map.Entry<Integer, GeoPoint>>();
		nodes.add( source );
		nodes.add( target );
		GeoPoint.distFrom( source.getValue(), target.getValue() );

		for (PipeLine p : pipesArg)
		{
			if( p.m_nX1 == p.m_nX2 && p.m_nY1 == p.m_nY2 )
				continue;
			
			pipesById.put( p.m_nPipeID, p );

			double len = GeoPoint.distFrom( p.m_nX1, p.m_nY1, p.m_nX2, p.m_nY2 );
			
			// There is one part per 3.5 distance units. For a length of 14, numbParts is 4 and c
			// takes 1 and 2, giving points 1/4 and 1/2 of the way from the end toward the start.
			// Below a length of 10.5 there are no inner points.
			int numbParts = (int)(len / 3.5);

			//add pipe start point
			nodes.add( new AbstractMap.SimpleEntry<Integer, GeoPoint>( p.m_nPipeID, new GeoPoint( p.m_nX1, p.m_nY1 )) );
			
			//add intermediate points
				for( int c = 1; c < numbParts - 1; ++c )
				{
					double x = (p.m_nX1 * c + p.m_nX2 * (numbParts - c)) / (numbParts);
					double y = (p.m_nY1 * c + p.m_nY2 * (numbParts - c)) / (numbParts);

					Map.Entry<Integer, GeoPoint> e = new AbstractMap.SimpleEntry<Integer, GeoPoint>( p.m_nPipeID, new GeoPoint( x, y ));
					nodes.add( e );
				}
			//add pipe end point
			nodes.add( new AbstractMap.SimpleEntry<Integer, GeoPoint>( p.m_nPipeID, new GeoPoint( p.m_nX2, p.m_nY2 )) );
		}
	}

	//travel time between two nodes, or -1 when they are not connected
	public double getTravelTime( Map.Entry<Integer, GeoPoint> v1, Map.Entry<Integer, GeoPoint> v2, boolean applyPenalty )
	{
		double retval = -1;
		double dist = GeoPoint.distFrom( v1.getValue(), v2.getValue() );
		// distFrom signals an uncomputable distance with -1; such pairs are logged and reported as
		// unconnected.
		if( dist == -1 )
		{
			String l1 = (v1.getValue() == null)?"NULL":String.format( "[%.4f, %.4f]", v1.getValue().m_nLatitude, v1.getValue().m_nLongitude );
			String l2 = (v2.getValue() == null)?"NULL":String.format( "[%.4f, %.4f]", v2.getValue().m_nLatitude, v2.getValue().m_nLongitude );
			logger.DebugPrint( "getDis", String.format( "distance can't calculated. (%s , %s)", l1, l2 ));
		}

		if( dist != -1 )
		{
			double velocity1 = getDefaultVelocity();
			double velocity2 = velocity1;

			if ( usePipeVelocity )
				if( pipesById.containsKey(v1.getKey()) )
				{
					PipeLine pipe = pipesById.get(v1.getKey());	
					velocity1 = pipe.m_ePipeType.getVelocity(pipe.m_nDiameterInch);
				}

			if ( usePipeVelocity )
				if( pipesById.containsKey(v2.getKey()) )
				{
					PipeLine pipe = pipesById.get(v2.getKey());
					velocity2 = pipe.m_ePipeType.getVelocity(pipe.m_nDiameterInch);
				}

			// The faster of the two endpoint speeds sets the time: a distance of 7 between speeds
			// 2 and 3.5 takes 2.
			retval = dist / (Math.max( velocity1, velocity2 ));

			if( applyPenalty )
			{
				final double minDistanceAllowedBetweenTwoPoints = 10;
				
				retval += 1.0E-10;//keep retval > 0 even when dist == 0
							
				// Across different pipe ids, a hop exists only when the points are closer than 10,
				// or the first key is -1, or the second key is -2, and that hop costs
				// penaltyFactor times more. Within one pipe, any two points at different places
				// connect, which also keeps a node from being its own neighbour.
				if( !v1.getKey().equals(v2.getKey()) )//if different pipeId
				{			
					if( dist < minDistanceAllowedBetweenTwoPoints || v1.getKey() == -1 || v2.getKey() == -2)
						retval *= penaltyFactor;
					else
						{retval = -1;}//points too far apart
				}
				else if( v1.getValue().m_nLatitude == v2.getValue().m_nLatitude
						&& v1.getValue().m_nLongitude == v2.getValue().m_nLongitude )//same pipe and same place
					{retval = -1;}	
			}
		}

		return retval;
	}
	
	/**
	 * Appends to the scanned node list, so later getNeighbors calls and iterations include the new
	 * node; always returns 0.
	 */
	public int addNode( Map.Entry<Integer, GeoPoint> startNode )
	{
		nodes.add(startNode);		
		int retval = 0;
		return retval;
	}
	
	/**
	 * Time is computed without penalty and is clamped to 0 for unconnected pairs. The speed model
	 * comes from the first node's pipe when that pipe is known; otherwise the default model is
	 * used and logged.
	 */
	public LocationRecord getSegment( Map.Entry<Integer, GeoPoint> previousNode, Map.Entry<Integer, GeoPoint> shortestPathNextNode )
	{
		Velocity pvm = speedModel;
		double len = getTravelTime( previousNode, shortestPathNextNode, false );
		if( len < 0 )
			len = 0;

		boolean shouldLog = true;
		if(( pipesById.containsKey( previousNode.getKey() )))
		{
			shouldLog = false;
			PipeLine pl = pipesById.get( previousNode.getKey() );
			pvm = new PipeDiameterVelocity( pl.m_ePipeType, pl.m_nDiameterInch );
		}

		if( shouldLog )
			logger.DebugPrint( "PipeGraph getPipeDetails", "use default velocity: " + pvm.toString() );

		return new LocationRecord( previousNode.getValue(), len, pvm );
	}
	

	public Hashtable<Map.Entry<Integer, GeoPoint>, Double> getNeighbors( Map.Entry<Integer, GeoPoint> vertex )
	{
		Hashtable<Map.Entry<Integer, GeoPoint>, Double> retval = new Hashtable<Map.Entry<Integer, GeoPoint>, Double>();
		
		for( Map.Entry<Integer, GeoPoint> w : nodes )
		{
			double t = getTravelTime( vertex, w, true );

			if( t >= 0 )
			{
				retval.put( w, t );
			}
		}

		return retval;
	}

	
	@Override
	public Iterator<Map.Entry<Integer, GeoPoint>> iterator() 
	{
		return nodes.iterator();
	}
}
