package com.teltevo.pipegraph;

import java.util.Map;
import java.util.PriorityQueue;

/**
 * Min-priority queue of graph nodes for Dijkstra: each entry holds its node, its distance from the
 * source and the node it was reached from; update lowers the distance and sets the predecessor.
 */
public class MinQueue<T>
{
	public static class QueueEntry<T> implements Comparable<QueueEntry<T>>
	{
		private final Map.Entry<Integer, T> node;
		private double distance;
		private Map.Entry<Integer, T> previous;

		QueueEntry( Map.Entry<Integer, T> n, double d ) { node = n; distance = d; }

		public Map.Entry<Integer, T> getNode() { return node; }
		public double getDistance() { return distance; }
		public Map.Entry<Integer, T> getPrevious() { return previous; }

		public int compareTo( QueueEntry<T> o ) { return Double.compare( distance, o.distance ); }
	}

	private final PriorityQueue<QueueEntry<T>> heap = new PriorityQueue<QueueEntry<T>>();

	public QueueEntry<T> insert( Map.Entry<Integer, T> node, double distance )
	{
		QueueEntry<T> e = new QueueEntry<T>( node, distance );
		heap.add( e );
		return e;
	}

	public void update( QueueEntry<T> e, double distance, Map.Entry<Integer, T> previous )
	{
		heap.remove( e );
		e.distance = distance;
		e.previous = previous;
		heap.add( e );
	}

	public QueueEntry<T> extractMin() { return heap.poll(); }

	public boolean isEmpty() { return heap.isEmpty(); }
}
