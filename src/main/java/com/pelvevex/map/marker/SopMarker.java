/*
 * Represents one SOP point as a map item built from values passed in directly: id, position,
 * integer status, address, comment, a type string and an asset id. The status int is kept and is
 * also mapped to a SopState for display. createView and getTitle show the address and comment only
 * when they are non-empty. getZIndex picks the mipmap icon by matching the type string.
 */
package com.pelvevex.map.marker;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltevo.f.model.Sop.SopState;
import com.teltevo.f.session.GeoPoint;
import com.google.android.gms.maps.model.LatLng;
import com.pelvevex.R;
import com.pelvevex.globals.AppGlobals;
import com.pelvevex.map.items.MapItemType;
import com.pelvevex.map.MapController;
import com.pelvevex.map.MapItem;

public class SopMarker extends MapItem
{
	private int sopId;
	private GeoPoint location;
	private SopState state;
	private String address;
	private String comment;
	private String title;
	private String assetId;
	private int stateCode;

	public SopMarker(int id,GeoPoint location,int iStatus,String address,String comment,String type,String assetID)
	{
		super(MapItemType.SOP);
		sopId=id;
		this.location=location;
		this.stateCode = iStatus;
		// stateCode keeps the raw int next to this enum, and createView shows the enum's name.
		state=SopState.GetStateEnumFromInt(iStatus);
		this.address = address;
		this.comment = comment;
		title = type;
		assetId = assetID;
	}

	@Override
	public View createView(Context context)
	{
		View view=null;
		
		try
		{
			LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Passing a throwaway LinearLayout as parent with attachToRoot false lets the layout's
			// root parameters be resolved without attaching the view anywhere.
			view = inflater.inflate(R.layout.marker_content_sop, new LinearLayout(context),false);
			
			TextView id=(TextView)view.findViewById(R.id.textViewSopID);
			TextView typ=(TextView)view.findViewById(R.id.textViewSopTitle);
			TextView add=(TextView)view.findViewById(R.id.textViewSopAddress);
			TextView cmm=(TextView)view.findViewById(R.id.textViewSopComment);
			TextView sts=(TextView)view.findViewById(R.id.textViewSopStatus);
			TextView astId=(TextView)view.findViewById(R.id.textViewSopAssetID);
			
			id.setText(String.valueOf(sopId));
			typ.setText(title);
			sts.setText(state.name());
			
			// The comment, address and asset id rows are made visible here only when their value
			// is non-empty; otherwise they keep the visibility the layout gives them.
			if(comment!=null && comment.isEmpty()==false)
			{
				view.findViewById(R.id.tableRowSopComment).setVisibility(View.VISIBLE);
				cmm.setText(comment);
			}
			
			if(address!=null && address.isEmpty()==false)
			{
				view.findViewById(R.id.tableRowSopAddress).setVisibility(View.VISIBLE);
				add.setText(address);
			}
			
			if(assetId!=null && assetId.isEmpty()==false)
			{
				view.findViewById(R.id.tableRowSopAssetID).setVisibility(View.VISIBLE);
				astId.setText(assetId);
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
	public void onAdd(MapController mapController)
	{
        try
        {
            // A failure in the base add is logged and not thrown to the caller.
            super.onAdd(mapController);
        }
        catch(Throwable x)
        {	
        	AppGlobals.logError(x);
        }
	}

	@Override
	public String getTitle()
	{
		String cmm = null;
		
		try
		{
			StringBuilder str = new StringBuilder();
			
			if(address!=null && address.isEmpty()==false)
				str.append(address);
			
			// With no address the title starts with the newline, so a comment of "leaky" alone
			// gives "\nleaky". With neither value the title is the empty string, and null comes
			// back only if building it throws.
			if(comment!=null && comment.isEmpty()==false)
				str.append("\n" + comment);
			
			cmm = str.toString();
		}
		catch(Throwable th)
		{
			AppGlobals.logError(th);
		}
		
		return cmm;
	}

	@Override
	public Object createOptions()
	{
		return(asSopMarker());
	}

	@Override
	public float getAnchorV()
	{
		// Overrides the base vertical anchor with 0.5, the marker's vertical middle.
		return(0.5f);
	}

	public SopMarker asSopMarker()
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
		int index;
		
		// Matching on the type string is exact and case-sensitive: "Valve" gives ic_sop_valve,
		// while "valve" falls to the default ic_hydrant.
		switch(title)
		{
		case "Hydrant Under":	index=R.mipmap.ic_sop_hydrant_underground;break;
		case "SOP above":		index=R.mipmap.ic_sop_hydrant;break;
		case "Hydrant Over":	index=R.mipmap.ic_sop_hydrant;break;
		case "SOP under big":	index=R.mipmap.ic_sop_hydrant_underground;break;
		case "SOP under small":	index=R.mipmap.ic_sop_hydrant_underground;break;
		case "Hydrant":			index=R.mipmap.ic_sop_hydrant;break;
		case "System Valve":	index=R.mipmap.ic_sop_valve;break;
		case "Valve":			index=R.mipmap.ic_sop_valve;break;
		case "Service Valve":	index=R.mipmap.ic_sop_service_valve;break;
		case "Gate Valve":		index=R.mipmap.ic_sop_gate_valve;break;
		case "Control Valve":	index=R.mipmap.ic_sop_control_valve;break;
		case "Manhole":			index=R.mipmap.ic_sop_manhole;break;
		default:				index=R.mipmap.ic_hydrant;break;
		}
		
		return(index);
	}
}
