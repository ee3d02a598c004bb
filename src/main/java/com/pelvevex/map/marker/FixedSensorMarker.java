/*
 * Wraps one Sensor as a FIXED_SENSOR map item and takes its position from the sensor's m_cSOP
 * coordinates. The constructor builds a GeoPoint and a LatLng once, so getPosition and getLatLng
 * return the same stored objects on each call. createView fills an info layout from the sensor's
 * enums. getZIndex turns the status, type, sync and installation enums into a string key and maps
 * that key to a mipmap resource id.
 */
package com.pelvevex.map.marker;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.teltevo.f.model.Sensor;
import com.teltevo.f.session.GeoPoint;
import com.google.android.gms.maps.model.LatLng;
import com.pelvevex.R;
import com.pelvevex.globals.AppGlobals;
import com.pelvevex.map.items.MapItemType;
import com.pelvevex.map.MapItem;

public class FixedSensorMarker extends MapItem
{
	private Sensor sensor;
	private GeoPoint location;
	private LatLng latLng;

	public FixedSensorMarker(Sensor sensor)
	{
		super(MapItemType.FIXED_SENSOR);
		// The coordinates are read once here, so later changes to the sensor's m_cSOP do not move
		// this marker.
		double latitude=sensor.m_cSOP.m_nLatitude;
		double longitude=sensor.m_cSOP.m_nLongitude;
		this.sensor=sensor;
		// GeoPoint is given longitude first, while the LatLng below takes latitude first.
		this.location=new GeoPoint(longitude,latitude);
		this.latLng=new LatLng(latitude, longitude);
	}

	@Override
	public View createView(Context context)
	{
		View view=null;
		
		try
		{
			LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (inflater!=null)
			{
				view = inflater.inflate(R.layout.content_fixed_sensor, null);
				
				TextView id=(TextView)view.findViewById(R.id.contentFixSensorId);
				TextView installType=(TextView)view.findViewById(R.id.contentFixSensorStatus);
				TextView type=(TextView)view.findViewById(R.id.contentFixSensorType);
				TextView syncType=(TextView)view.findViewById(R.id.contentFixSensorSync);
				TextView groundType=(TextView)view.findViewById(R.id.contentFixSensorGround);

				// An installation type whose sqlValue is "0" shows the overground string, and any
				// other value shows underground.
				String installationType=context.getString(sensor.m_eInstallationType.sqlValue().equals("0")?R.string.overground:R.string.underground); 
				
				id.setText(String.valueOf(sensor.m_nID));
				// The status goes into the widget looked up as contentFixSensorStatus, which this
				// code holds in installType.
				installType.setText(sensor.m_eStatus.sqlValue());
				type.setText(sensor.m_eType.sqlValue());
				syncType.setText(sensor.m_eSyncType.sqlValue());
				groundType.setText(installationType);
			}			
		}
		catch(Throwable x)
		{
			AppGlobals.logError(x);
		}
		
		// Null if there is no inflater or inflation failed; a failure after inflation returns the
		// view with only the fields set before it.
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
		return(latLng);
	}

	@Override
	public String getTitle()
	{
		return(String.valueOf(sensor.m_nID));
	}

	@Override
	public Object createOptions()
	{
		// Unlike the other markers, the options object here is the wrapped Sensor, not the marker.
		return(getSensor());
	}

	public Sensor getSensor()
	{
		return(sensor);
	}

	@Override
	public GeoPoint getPosition()
	{
		return(location);
	}
	/*
	 * Picks the marker icon from a key built of status, sensor type, sync type and installation type.
	 */
	@Override
	public int getZIndex()
	{
		int index;
		
		try
		{
			// This is the starting value, and the "ready_hdrpn_gps_under" case breaks without
			// assigning, so that key keeps this icon.
			index=R.mipmap.ic_sensor_ready_hdrpn_under_gps;
	
			StringBuilder builder=new StringBuilder();
			
			switch(sensor.m_eStatus)
			{
			case UNINSTALLED:builder.append("not_installed");break;
			case READY:builder.append("ready");break;
			case ACTIVE:builder.append("active");break;
			case INACTIVE:builder.append("inactive");break;
			// Any other status adds nothing, so the key starts with an underscore, for example
			// "_hdrpn_gps_under", and falls to the default case.
			default:break;
			}
	
			// Any type other than ACCELEROMETER counts as hdrpn, any sync type other than GPS
			// counts as radio, and any installation type other than OVER_GROUND counts as under.
			builder.append(sensor.m_eType==Sensor.SensorType.ACCELEROMETER?"_accmtr":"_hdrpn");
			builder.append(sensor.m_eSyncType==Sensor.SyncType.GPS?"_gps":"_radio");
			builder.append(sensor.m_eInstallationType==Sensor.InstallationType.OVER_GROUND?"_above":"_under");
				
			// Example: ACTIVE, ACCELEROMETER, GPS, OVER_GROUND builds "active_accmtr_gps_above"
			// and picks ic_sensor_active_accmtr_above_gps; the key puts sync before placement,
			// while the resource names put placement before sync.
			switch(builder.toString())
			{
			case "ready_accmtr_gps_above":index=R.mipmap.ic_sensor_ready_accmtr_above_gps;break;
			case "ready_accmtr_gps_under":index=R.mipmap.ic_sensor_ready_accmtr_under_gps;break;
			case "ready_accmtr_radio_above":index=R.mipmap.ic_sensor_ready_accmtr_above_radio;break;
			case "ready_accmtr_radio_under":index=R.mipmap.ic_sensor_ready_accmtr_under_radio;break;
			case "ready_hdrpn_gps_above":index=R.mipmap.ic_sensor_ready_hdrpn_above_gps;break;
			case "ready_hdrpn_gps_under":break;
			case "ready_hdrpn_radio_above":index=R.mipmap.ic_sensor_ready_hdrpn_above_radio;break;
			case "ready_hdrpn_radio_under":index=R.mipmap.ic_sensor_ready_hdrpn_under_radio;break;
			case "active_accmtr_gps_above":index=R.mipmap.ic_sensor_active_accmtr_above_gps;break;
			case "active_accmtr_gps_under":index=R.mipmap.ic_sensor_active_accmtr_under_gps;break;
			case "active_accmtr_radio_above":index=R.mipmap.ic_sensor_active_accmtr_above_radio;break;
			case "active_accmtr_radio_under":index=R.mipmap.ic_sensor_active_accmtr_under_radio;break;
			case "active_hdrpn_gps_above":index=R.mipmap.ic_sensor_active_hdrpn_above_gps;break;
			case "active_hdrpn_gps_under":index=R.mipmap.ic_sensor_active_hdrpn_under_gps;break;
			case "active_hdrpn_radio_above":index=R.mipmap.ic_sensor_active_hdrpn_above_radio;break;
			case "active_hdrpn_radio_under":index=R.mipmap.ic_sensor_active_hdrpn_under_radio;break;
			case "inactive_accmtr_gps_above":index=R.mipmap.ic_sensor_inactive_accmtr_above_gps;break;
			case "inactive_accmtr_gps_under":index=R.mipmap.ic_sensor_inactive_accmtr_under_gps;break;
			case "inactive_accmtr_radio_above":index=R.mipmap.ic_sensor_inactive_accmtr_above_radio;break;
			case "inactive_accmtr_radio_under":index=R.mipmap.ic_sensor_inactive_accmtr_under_radio;break;
			case "inactive_hdrpn_gps_above":index=R.mipmap.ic_sensor_inactive_hdrpn_above_gps;break;
			case "inactive_hdrpn_gps_under":index=R.mipmap.ic_sensor_inactive_hdrpn_under_gps;break;
			case "inactive_hdrpn_radio_above":index=R.mipmap.ic_sensor_inactive_hdrpn_above_radio;break;
			case "inactive_hdrpn_radio_under":index=R.mipmap.ic_sensor_inactive_hdrpn_under_radio;break;
			// Each "not_installed_..." key and each key without a status prefix ends up here, and
			// only the installation type then chooses between the two not-installed icons.
			default:index=sensor.m_eInstallationType==Sensor.InstallationType.OVER_GROUND?R.mipmap.ic_sensor_not_installed_above:R.mipmap.ic_sensor_not_installed_under;break;
			}
		}
		catch(Throwable x)
		{
			AppGlobals.logError(x);
			// Zero is returned when the lookup throws, for example when switching on a null status
			// enum.
			index=0;
		}
		
		return(index);
	}
}
