package com.pelvevex.main.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.pelvevex.globals.AppGlobals;
import com.pelvevex.map.MapController;
import com.pelvevex.map.MapItem;
import com.pelvevex.map.items.MapItemType;
import com.teltevo.config.Constants;
import com.teltevo.config.SampleEnums.SampleType;
import com.teltevo.f.session.CorrelationRecord;
import com.teltevo.f.session.GeoPoint;
import com.teltevo.f.session.Sample;

/**
 * A sample on the map's SAMPLE layer. Its marker is a dot filled with the colour the callback
 * computes from the sample's level.
 */
public class SampleItem<S extends Sample> extends MapItem<SampleItem<S>> {

	/**
	 * Computes the fill colour of a sample's marker from its level.
	 */
	public interface SampleCallback {
		int computeSampleColor(double db, SampleType sampleType, MapItem mapItem);
	}

	private static final int ICON_SIZE = 32;

	public S record;
	private SampleCallback callback;

	protected SampleItem(S record, SampleCallback callback) {
		super(MapItemType.SAMPLE);
		this.record = record;
		this.callback = callback;
	}

	/**
	 * Wraps a sample in its map item: a CorrelationHolder for correlation records. Returns null
	 * when there is no sample.
	 */
	public static SampleItem<?> of(Sample sample, SampleCallback callback) {
		SampleItem<?> item = null;
		try {
			if (sample instanceof CorrelationRecord) {
				item = new CorrelationHolder((CorrelationRecord) sample, callback);
			} else if (sample != null) {
				item = new SampleItem<Sample>(sample, callback);
			}
		} catch (Throwable t) {
			AppGlobals.logError(t);
		}
		return item;
	}

	@Override
	public View createView(Context context) {
		TextView view = null;
		try {
			view = new TextView(context);
			view.setText(getTitle());
		} catch (Throwable t) {
			AppGlobals.logError(t);
		}
		return view;
	}

	@Override
	public SampleItem<S> createOptions() {
		return this;
	}

	@Override
	public GeoPoint getPosition() {
		return record != null ? record.m_cLocation : null;
	}

	/**
	 * A dot of the callback's colour (white without a callback) with a dark rim.
	 */
	@Override
	public Bitmap getIcon() {
		Bitmap icon = null;
		try {
			int color = Color.WHITE;
			if (callback != null) {
				color = callback.computeSampleColor(record.m_nIntensity, record.m_eSampleType, this);
			}
			icon = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(icon);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(color);
			float radius = ICON_SIZE / 2f - 2;
			canvas.drawCircle(ICON_SIZE / 2f, ICON_SIZE / 2f, radius, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			paint.setColor(Color.DKGRAY);
			canvas.drawCircle(ICON_SIZE / 2f, ICON_SIZE / 2f, radius, paint);
		} catch (Throwable t) {
			AppGlobals.logError(t);
		}
		return icon;
	}

	/**
	 * Zero: the marker takes the bitmap of getIcon, not a resource.
	 */
	@Override
	public int getZIndex() {
		return 0;
	}

	public LatLng getLatLng() {
		GeoPoint position = getCachedPosition();
		return position != null ? new LatLng(position.m_nLatitude, position.m_nLongitude) : null;
	}

	public String getTitle() {
		String title = null;
		try {
			StringBuilder str = new StringBuilder();
			str.append(record.m_eSampleType).append(' ').append(Math.round(record.m_nIntensity));
			if (record.m_tAddress != null && !record.m_tAddress.isEmpty()) {
				str.append('\n').append(record.m_tAddress);
			}
			title = str.toString();
		} catch (Throwable t) {
			AppGlobals.logError(t);
		}
		return title;
	}

	/**
	 * Recomputes the marker colour, e.g. after the other samples' levels changed.
	 */
	public int redraw(MapController mapController) {
		int nRc = 0;
		try {
			mapController.setItemIcon(this, getIcon());
		} catch (Throwable t) {
			nRc = Constants.EC_ExceptionOccur;
			AppGlobals.logError(t);
		}
		return nRc;
	}
}
