/*
 * Shows one correlation sample in a dialog: its graph, GPS quality, time, length, leak distance
 * and velocity. It also lets the user play the second recording, open the details screen or open
 * the spectrogram. Edits pass through the app state's pending edit. createEditRequest writes a
 * DetailedSample built from the record, getResourceStrings and hasChanges compare that edit with
 * the record, and prepareSave copies it back into the record and moves the leak on the map.
 * onViewReady binds the views that onStart and getResourceStrings later fill, so it must run
 * first. Errors are caught and logged, and methods that return an int return EC_ExceptionOccur.
 */
package com.pelvevex.correlation;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltevo.config.Constants;
import com.teltevo.config.SampleEnums.AttachmentType;
import com.teltevo.config.SampleEnums.SampleStatus;
import com.teltevo.f.session.GeoPoint;
import com.teltevo.f.session.SampleBlob;
import com.teltevo.velocity.PipeDiameterVelocity;
import com.teltevo.velocity.Velocity;
import com.pelvevex.R;
import com.pelvevex.globals.AppGlobals;
import com.pelvevex.globals.AppState;
import com.pelvevex.globals.MainController;
import com.pelvevex.globals.enums.DiameterUnit;
import com.pelvevex.globals.enums.DistanceUnit;
import com.pelvevex.map.MapController;
import com.pelvevex.main.items.CorrelationHolder;
import com.pelvevex.views.CorrelationDisplayView;
import com.pelvevex.views.GraphView;

public class CorrelationDialog extends SampleDialog<CorrelationHolder>
{
	protected ImageView playButton;
	private TextView correlationTimeText;
	private TextView gpsText;
	private ImageView gpsDescriptionIcon;
	private GraphView graph;
	private CorrelationDisplayView correlationDisplay;
	private View correlationLayout;
	
	/**
	 * Set only by adjustLeakDistance when a new length differs from the record's length.
	 */
	private boolean lengthChanged = false;
	/**
	 * Play-toggle state for the second recording; flipped on each tap of the play button for every
	 * SAMPLE_DATA2 blob found.
	 */
	private boolean sampleSelected = false;
	
	/**
	 * Starts true, so the details button works until refreshState sees a different lock state.
	 */
	private boolean buttonEnabled = true;

	public CorrelationDialog()
	{
		super();
	}

	/**
	 * The same holder serves as both the sample shown and the host that is later placed back on
	 * the map in onDismissHook.
	 */
	public static CorrelationDialog create(CorrelationHolder sampleHolder)
	{
		CorrelationDialog dlg = new CorrelationDialog();
		dlg.sample = sampleHolder;
		dlg.sampleHost = sampleHolder;
		return dlg;
	}

	/**
	 * Fills the correlation display, preferring values from a pending DetailedSample over the
	 * record's own values. Fields that differ from the record are highlighted, so the user can see
	 * unsaved edits.
	 */
	private void getResourceStrings()
	{
		try
		{
			AppState state = AppGlobals.getInstance().getState();
			DistanceUnit units = state.getDistanceUnit();

			String leftSensorName, rightSensorName;
			String selectedUser = state.getUserName();

			DetailedSample detailed = (DetailedSample) state.getPendingEdit();

			// Swaps the names when the current user is the record's second user, so the current
			// user's sensor is always shown on the left.
			if(selectedUser.equals(this.sample.record.m_tUserName2))
			{
				leftSensorName = this.sample.record.m_tUserName2;
				rightSensorName = this.sample.record.m_tUserName;
			}
			else
			{
				leftSensorName = this.sample.record.m_tUserName;
				rightSensorName = this.sample.record.m_tUserName2;
			}

			double distance, length;
			Velocity velocity;
			if(detailed == null)
			{
				length = this.sample.record.m_nLength;
				distance = this.sample.record.getDistanceFromUser(selectedUser);
				velocity = this.sample.record.m_cVelocity;
			}
			else
			{
				// The pending edit's latitude field is read as the pipe length and its longitude
				// field as the distance from the current user, matching how createEditRequest and
				// prepareSave use them.
				length = detailed.latitude;
				distance = detailed.longitude;
				velocity = detailed.velocity;
			}


			// Values are kept in meters and converted only for display, so the highlight checks
			// below compare the unconverted meter values with the record.
			correlationDisplay.setLength(units.convertFromMeters(length));
			correlationDisplay.setDistance(units.convertFromMeters(distance));
			correlationDisplay.setVelocity(units.convertFromMeters(velocity.getValue()));
			correlationDisplay.setDistanceUnits(units.titleRes);

			correlationDisplay.setRelativeUserName(leftSensorName);
			correlationDisplay.setSecondUserName(rightSensorName);
			correlationDisplay.setOnButtonClickListener(this);
			correlationDisplay.highlightLength(length != this.sample.record.m_nLength);
			correlationDisplay.highlightDistance(distance != this.sample.record.getDistanceFromUser(selectedUser));
			correlationDisplay.highlightVelocity(!velocity.equals(this.sample.record.m_cVelocity));

			// Pipe material and diameter appear only when the velocity is derived from a pipe
			// diameter; for other velocity types these fields are left unset.
			if(velocity instanceof PipeDiameterVelocity)
			{
				DiameterUnit diameterUnit = state.getDiameterUnit();
				PipeDiameterVelocity diameters = (PipeDiameterVelocity)velocity;
				String diameterText = diameterUnit.format(diameters.getDiameter());
				correlationDisplay.setPipeMaterial(diameters.getPipeType().m_tDisplayName);
				correlationDisplay.setUnits(diameterText, diameterUnit.titleRes);
			}
		}
		catch (Throwable t)
		{
			AppGlobals.logError(t);
		}
	}

	/**
	 * Runs the base refresh first and stops on any nonzero code from it. Otherwise it may change
	 * the details button's background from the action-lock state.
	 */
	@Override
	public int refreshState()
	{
		int errorCode = 0;
		try
		{
			errorCode = super.refreshState();
			if(errorCode != 0) return errorCode;

			boolean isButtonEnabled = AppGlobals.getInstance().getState().isActionLocked();

			// Returns without touching the view when the stored flag differs from the lock state.
			// Otherwise it sets the background and stores the inverse of the lock state, which
			// makes the next call with the same lock state return early.
			if(buttonEnabled != isButtonEnabled) return errorCode; // no need to refresh gui
			int buttonBackground = isButtonEnabled ? R.drawable.dbl_sel_button_orange : R.drawable.dbl_sel_blue_button;

			correlationDisplay.setButtonBackgroundResource(buttonBackground);
			buttonEnabled = !isButtonEnabled;
		}
		catch (Throwable t)
		{
			AppGlobals.logError(t);
		}
		return errorCode;
	}

	/**
	 * Binds all views used later by onStart, getResourceStrings and onClick, shows the GPS row and
	 * correlation views, and hides the base header.
	 */
	@Override
	protected void onViewReady(View view)
	{
		super.onViewReady(view);

		try
		{
			View gpsLayout = view.findViewById(R.id.sampleDialogGpsRow);

			this.correlationLayout = view.findViewById(R.id.correlationViewsLayout);

			this.playButton = (ImageView)view.findViewById(R.id.imageViewPlayWav2);

			this.correlationTimeText = (TextView)view.findViewById(R.id.textViewSampleDialogCorrelationTime);
			this.gpsText = (TextView)view.findViewById(R.id.textViewSampleGps);
			this.gpsDescriptionIcon = (ImageView)view.findViewById(R.id.sampleDialogGpsDescription);
			this.graph = (GraphView)view.findViewById(R.id.graphView);
			this.correlationDisplay = (CorrelationDisplayView)view.findViewById(R.id.correlationDisplayView);

			gpsLayout.setVisibility(View.VISIBLE);
			this.headerLayout.setVisibility(View.GONE);
			this.correlationLayout.setVisibility(View.VISIBLE);

			// draw graph
			if(this.sample.record.m_cGraph != null)
			{
				// Each graph value is divided by Byte.MAX_VALUE (127), so 127 maps to 1.0, 64 to
				// about 0.504 and 0 to 0. A record with no graph leaves the graph view unset.
				float[] input = new float[this.sample.record.m_cGraph.length];

				for(int i = 0; i < input.length; i++)
				{
					input[i] = (float) this.sample.record.m_cGraph[i] / (float) (Byte.MAX_VALUE);
				}
				this.graph.setValues(input);
			}
		}
		catch (Throwable t)
		{
			AppGlobals.logError(t);
		}
	}

	/**
	 * Returns 0 whether or not the length changed, and EC_ExceptionOccur if an exception is
	 * thrown.
	 */
	public int adjustLeakDistance(double value)
	{
		AppState state = AppGlobals.getInstance().getState();

		try
		{
			String userName = state.getUserName();
			String remoteUserName = this.sample.record.m_tUserName2;
			double totalLength = this.sample.record.m_nLength;
			if(totalLength != value)
			{
				this.lengthChanged = true;
				// Half of the length change is the shift, so shortening 100 m to 90 m gives a
				// delta of 5.
				double delta = (totalLength - value)/2.0;
				double distanceFromUser = this.sample.record.m_nDistanceOfLeakFromDevice1 - delta;
			}
		}
		catch (Throwable t)
		{
			AppGlobals.logError(t);
			return Constants.EC_ExceptionOccur;
		}
		
		return 0;
	}

	@Override
	protected void onWaveStarted()
	{
		super.onWaveStarted();
		this.playButton.setImageResource(R.mipmap.ic_music);
	}

	// ============
	// edit request
	// ============

	@Override
	protected void createEditRequest()
	{
		// The base class builds its own request first. This override then replaces the pending
		// edit with one that also carries length, user distance, location and velocity.
		super.createEditRequest();

		try
		{
			AppState state = AppGlobals.getInstance().getState();

			String comment = this.commentEdit.getText().toString();
			String address = this.addressEdit.getText().toString();

			// Keeps the status already in the pending edit, so the base request must have set one
			// before this line runs.
			SampleStatus status = state.getPendingEdit().status;
			double distance = this.sample.record.m_nLength;
			double userDistance = this.sample.record.getDistanceFromUser(state.getUserName());
			GeoPoint location = this.sample.record.m_cLocation;

			state.setPendingEdit(new DetailedSample(this.sample.record.m_nId, comment, address, status, distance, userDistance, location, null, this.sample.record.m_cVelocity));
		}
		catch(Throwable t)
		{
			AppGlobals.logError(t);
		}
	}

	@Override
	protected boolean hasChanges()
	{
		// Starts from the base result and can only turn it to true; an exception keeps whatever
		// was found so far.
		boolean result = super.hasChanges();

		try
		{
			DetailedSample detailed = (DetailedSample) AppGlobals.getInstance().getState().getPendingEdit();
			GeoPoint location = this.sample.record.m_cLocation;

			// Only a pending edit can change the length, velocity or location.
			if(detailed != null)
			{
				GeoPoint detailedLocation = detailed.location;

				if (detailed.latitude != this.sample.record.m_nLength) result = true;

				if (detailed.longitude != this.sample.record.getDistanceFromUser(AppGlobals.getInstance().getState().getUserName())) result = true;

				if (!this.sample.record.m_cVelocity.equals(detailed.velocity)) result = true;

				// A pending edit without a location is not counted as a location change.
				if (detailedLocation != null)
				{
					if (detailedLocation.m_nLatitude != location.m_nLatitude ||
						detailedLocation.m_nLongitude != location.m_nLongitude) result = true;
				}
			}
		}
		catch(Throwable t)
		{
			AppGlobals.logError(t);
		}
		return result;
	}

	// ============
	// base
	// ============

	@Override
	protected int prepareSave()
	{
		AppState state = AppGlobals.getInstance().getState();
		int errorCode = 0;
		try
		{
			MainController controller = AppGlobals.getInstance().getActivity();

			DetailedSample detailed = (DetailedSample) state.getPendingEdit();

			if(detailed != null)
			{
				// A change in either the length or the user's distance marks the length as
				// manually set. The flag is set here and is never cleared.
				if (this.sample.record.m_nLength != detailed.latitude ||
						this.sample.record.getDistanceFromUser(state.getUserName()) != detailed.longitude) // user manually changed length field
				{
					this.sample.record.m_bIsManuallyLength = true;
				}

				this.sample.record.m_nLength = detailed.latitude;
				this.sample.record.setDistanceFromUser(state.getUserName(), detailed.longitude);
				// Copies the edited location into a new GeoPoint instead of keeping the pending
				// edit's object, and marks the location as edited.
				if (!this.sample.record.m_cLocation.equals(detailed.location))
				{
					this.sample.record.m_cLocation = new GeoPoint(detailed.location);
					this.sample.record.m_bIsLocationEdited = true;
				}
				this.sample.record.m_cVelocity = detailed.velocity;

				if (controller != null)
				{
					AppState appState = AppGlobals.getInstance().getState();
					double leak = this.sample.record.getDistanceFromUser(appState.getUserName());
					controller.updateLeakLocation(this.sample.record, this.sample.record.m_cLocation,
							this.sample.record.m_nLength,leak);
				}
			}
		}
		catch (Throwable t)
		{
			errorCode = Constants.EC_ExceptionOccur;
			AppGlobals.logError(t);
		}
		return errorCode;
	}

	@Override
	protected int onDismissHook()
	{
		int errorCode = 0;
		try
		{
			MainController controller = AppGlobals.getInstance().getActivity();
			if (controller != null)
			{
				MapController map = controller.getTrackingService().getMapController();
				GeoPoint geoPoint = this.sample.record.m_cLocation;
				this.sampleHost.addTo(AppGlobals.getInstance().getState().toMapPoint(geoPoint), map);
			}
		}
		catch (Throwable t)
		{
			errorCode = Constants.EC_ExceptionOccur;
			AppGlobals.logError(t);
		}
		return errorCode;
	}

	@Override
	public void onClick(View view)
	{
		AppState state = AppGlobals.getInstance().getState();
		try
		{
			switch(view.getId())
			{
				case R.id.sampleDialogGpsDescription:
				{
					final int TITLE_RES = R.string.gps;
					final int MESSAGE_RES = R.string.gps_description;
					notifyRating(TITLE_RES, MESSAGE_RES);
					break;
				}
				case R.id.imageViewPlayWav2:
				{
					// Toggles playback for each SAMPLE_DATA2 blob at the record's sample rate. The
					// base play view is hidden after the loop even when no such blob exists.
					for(SampleBlob blob : this.sample.record.getBlobs())
					{
						if(blob.m_eBlobType == AttachmentType.SAMPLE_DATA2)
						{
							this.sampleSelected = !this.sampleSelected;

							if(this.sampleSelected)
							{
								state.startPlayback(blob.m_acblob, (int) this.sample.record.m_nFs);
								playButton.setImageResource(R.mipmap.ic_music_green);
								playView.setImageResource(R.mipmap.ic_music);
							}
							else
							{
								state.stopPlayback();
								playButton.setImageResource(R.mipmap.ic_music);
							}
						}
					}
					playView.setVisibility(View.INVISIBLE);
					break;
				}
				case R.id.correlationDisplayViewButton:
				{
					// When the action is locked, a toast explains why and the dialog stays open.
					if(!buttonEnabled)
					{
						Toast.makeText(getActivity(), R.string.message_prohibit_action_for_state, Toast.LENGTH_LONG).show();
						break;
					}
					// Marks the sample as kept and stores the pending edit before going to the
					// details screen, which can then read the edit. The dialog is dismissed only
					// when a controller exists.
					super.keepSample = true;
					MainController controller = AppGlobals.getInstance().getActivity();
					createEditRequest();
					if (controller != null)
					{
						controller.showCorrelationDetails(this.sample, sampleHost);
						dismissAllowingStateLoss();
					}
					break;
				}
				case R.id.correlationDisplayViewAnalyzeButton:
				{
					MainController controller = AppGlobals.getInstance().getActivity();
					controller.showSpectrogram(sample);
					break;
				}
				default:
				{
					super.onClick(view);
					break;
				}
			}
		}
		catch(Throwable t)
		{
			AppGlobals.logError(t);
		}
	}

	/**
	 * Maps the record's GPS quality number to a display label.
	 */
	private enum Quality
	{
		GOOD(R.string.title_good), MED(R.string.title_medium), BAD(R.string.title_bad);

		public int titleResId;

		Quality(int titleResId)
		{
			this.titleResId = titleResId;
		}

		public static Quality fromDistance(double distance)
		{
			Quality res = BAD;

			try
			{
				// Values below 20 are BAD, 20 up to 40 are MED, and 40 or more are GOOD; for
				// example 25 gives MED. A NaN fails both tests and gives GOOD.
				res = (distance < 20.0) ? BAD : (distance < 40.0) ? MED : GOOD;
			}
			catch (Throwable t)
			{
				AppGlobals.logError(t);
			}

			return res;
		}
	}

	/**
	 * Fills the views after the base start. It relies on onViewReady having already bound gpsText,
	 * correlationTimeText, gpsDescriptionIcon and correlationDisplay.
	 */
	@Override
	public void onStart()
	{
		try
		{
			super.onStart();

			Quality quality = Quality.fromDistance(this.sample.record.m_nGPSQuality);

			this.gpsText.setText(quality.titleResId);
			this.correlationTimeText.setText(formatTimestamp());
			this.gpsDescriptionIcon.setOnClickListener(this);
			getResourceStrings();
		}
		catch (Throwable t)
		{
			AppGlobals.logError(t);
		}
	}
}
