/*
 * Wraps one Leak as a map item of type FIXED_LEAK. The constructor copies the leak's coordinates
 * into a GeoPoint, which getLatLng and getPosition expose. createView fills an info layout from
 * the leak's fields, and getZIndex supplies the fixed-leak mipmap resource.
 */
package com.pelvevex.map.marker;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.teltevo.f.model.Leak;
import com.teltevo.f.session.GeoPoint;
import com.google.android.gms.maps.model.LatLng;
import com.pelvevex.R;
import com.pelvevex.globals.AppGlobals;
import com.pelvevex.map.items.MapItemType;
import com.pelvevex.map.MapItem;

public class FixedLeakMarker extends MapItem
{
	private Leak leak;
	private GeoPoint location;

	public FixedLeakMarker(Leak leak)
	{
		super(MapItemType.FIXED_LEAK);
		this.leak=leak;
		// GeoPoint is given longitude first here, so getLatLng swaps back to latitude, longitude
		// order when it builds the LatLng.
		this.location=new GeoPoint(leak.m_nLongitude,leak.m_nLatitude);
	}

	@Override
	public View createView(Context context)
	{
		// Stays null when the inflater is unavailable or inflation throws; if a failure comes
		// while the fields are being filled, the partly filled view is returned.
		View view=null;
		
		try
		{
			LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (inflater!=null)
			{
				view = inflater.inflate(R.layout.content_fixed_leak, null);
				
				TextView id=(TextView)view.findViewById(R.id.contentFixLeakId);
				TextView projName=(TextView)view.findViewById(R.id.contentFixLeakProjectName);
				TextView intensity=(TextView)view.findViewById(R.id.contentFixLeakIntensity);
				TextView status=(TextView)view.findViewById(R.id.contentFixLeakStatus);
				TextView address=(TextView)view.findViewById(R.id.contentFixLeakAddress);
				TextView comment=(TextView)view.findViewById(R.id.contentFixLeakComment);
				
				// Numeric fields go through String.valueOf so setText gets text, not an int, which
				// setText would treat as a string resource id.
				id.setText(String.valueOf(leak.m_nLeakID));
				projName.setText(leak.m_tProjectName);
				intensity.setText(String.valueOf(leak.m_nIntensity));
				status.setText(leak.m_tLeakStatus);
				address.setText(leak.m_tAddress);
				comment.setText(leak.m_tComment);
			}			
		}
		catch(Throwable x)
		{
			AppGlobals.logError(x);
		}
		
		return(view);
	}

	@Override
	public Bitmap getIcon()
	{
		return(null);
	}

	@Override
	public LatLng getLatLng()
	{
		return(new LatLng(location.m_nLatitude,location.m_nLongitude));
	}

	@Override
	public String getTitle()
	{
		return(leak.m_tComment);
	}

	@Override
	public Object createOptions()
	{
		// The marker itself serves as the options object.
		return(asFixedLeakMarker());
	}

	public Leak getLeak()
	{
		return(leak);
	}

	public FixedLeakMarker asFixedLeakMarker()
	{
		return(this);
	}
	@Override
	public GeoPoint getPosition()
	{
		return(location);
	}
	@Override
	public int getZIndex()
	{
		// Returns a drawable resource id rather than a stacking order, and every fixed leak gets
		// the same icon.
		return(R.mipmap.ic_fix_leak);
	}
}
