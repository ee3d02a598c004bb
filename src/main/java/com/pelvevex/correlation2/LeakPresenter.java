/*
 * Backs a leak-correction screen for a stored correlation record: edits go to a second record
 * built from the stored one, and the stored record stays as the baseline for restore, logging and
 * closing. User actions on the view (slider, pipe type and diameter, length entry) convert inputs
 * to meters, recompute the leak distance from the current user's side, move the leak point along
 * the correlation path and push display-unit values back to the view. Distance recomputation must
 * read the old velocity from the working record before the new velocity is stored on it. Every
 * method catches Throwable and only logs it, so a failure stops that method at the point where it
 * happened.
 */
package com.pelvevex.correlation2;

import com.teltevo.ValueHolder;
import com.teltevo.f.session.CorrelationRecord;
import com.teltevo.f.session.GeoPoint;
import com.teltevo.f.session.LocationRecord;
import com.teltevo.f.session.Sample;
import com.teltevo.f.model.PipeLine;
import com.teltevo.pipe.PipeType;
import com.teltevo.velocity.CustomVelocity;
import com.teltevo.velocity.PipeDiameterVelocity;
import com.teltevo.velocity.Velocity;
import com.pelvevex.R;
import com.pelvevex.calibration.mode.LengthCalibrationMode;
import com.pelvevex.calibration.mode.VelocityCalibrationMode;
import com.pelvevex.globals.AppGlobals;
import com.pelvevex.globals.AppState;
import com.pelvevex.globals.MainController;
import com.pelvevex.globals.enums.DistanceUnit;
import com.pelvevex.correlation.DetailedSample;
import com.pelvevex.main.items.SampleItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class LeakPresenter {
	
	private LeakView view;
	private Collection<LocationRecord> pipePoints;
	
	private CorrelationRecord storedLeak;
	private CorrelationRecord currentLeak;
	
	/**
	 * Last unit, length mode and velocity mode pushed to the view; syncView compares against these
	 * so that only changes are applied.
	 */
	private DistanceUnit unit = DistanceUnit.METER;
	/**
	 * Set when an applied velocity matches no saved custom velocity; while it is true, confirmLeak
	 * does not save and updateDisplay shows the distance prompt.
	 */
	private boolean velocityUnset = false;
	
	private LengthCalibrationMode mode = LengthCalibrationMode.MANUAL;
	private VelocityCalibrationMode diameterMode = VelocityCalibrationMode.MANUAL;
	
	/**
	 * Takes a velocity in meters and recomputes the distance before replacing the record's
	 * velocity, because calculateDistance scales by the old velocity. A value equal to a saved
	 * custom velocity reuses that object and is stored as the last velocity; any other value is
	 * wrapped in an unnamed CustomVelocity and flags the velocity as unset.
	 */
	private void applyDistance(double velocity){
		try {
			AppState state = AppGlobals.getInstance().getState();
			String sender = state.getUserName();
			// This local unit comes from the app state and shadows the cached field.
			DistanceUnit unit = state.getDistanceUnit();
			
			Velocity velocityObj = findVelocity(velocity);
			
			double distance = calculateDistance(velocity);
			
			currentLeak.setDistanceFromUser(sender, distance);
			updateLeakPosition(currentLeak.getDistanceFromUser(sender));
			
			velocityUnset = velocityObj == null;
			
			if (velocityUnset){
				currentLeak.m_cVelocity = new CustomVelocity(null, velocity);
			} else {
				currentLeak.m_cVelocity = velocityObj;
				
				state.saveLastVelocity(currentLeak.m_cVelocity);
			}
			
			view.setVelocity(unit.convertFromMeters(velocity));
			view.setVelocityEnabled(true);
			view.refreshViews();
		}
		catch (Throwable ex){
			AppGlobals.logError(ex);
		}
	}
	
	/**
	 * Shows the current length and velocity in the new unit and only then records the unit, so a
	 * failure leaves the old unit cached and the next syncView tries again.
	 */
	private void applyUnit(DistanceUnit newUnit){
		try {
			double length = newUnit.convertFromMeters(currentLeak.m_nLength);
			double velocity = newUnit.convertFromMeters(currentLeak.m_cVelocity.getValue());
			
			view.setLength(length);
			view.setDistanceVisible(true);
			view.setVelocity(velocity);
			view.setVelocityEnabled(true);
			view.setUnit(newUnit);
			
			unit = newUnit;
		}
		catch (Throwable ex){
			AppGlobals.logError(ex);
		}
	}
	
	private void applyLengthMode(LengthCalibrationMode newMode){
		try {
			view.setLengthMode(newMode);
			
			mode = newMode;
		}
		catch (Throwable ex){
			AppGlobals.logError(ex);
		}
	}
	
	private void applyVelocityMode(VelocityCalibrationMode newMode){
		try {
			view.setVelocityMode(newMode);
			
			diameterMode = newMode;
		} catch (Throwable ex){
			AppGlobals.logError(ex);
		}
	}
	
	/**
	 * Accepts only non-empty text whose parsed value is at least 1, so 0.5 and -3 are rejected.
	 */
	private boolean isValidNumber(String value){
		boolean isValid = value != null && !value.isEmpty();
		
		if (!isValid){
			return isValid;
		}
		
		try {
			double meters = Double.parseDouble(value);
			
			if (meters < 1){
				isValid = false;
			}
		}
		catch (Throwable ex){
			AppGlobals.logError(ex);
		}
		
		return isValid;
	}
	
	/**
	 * Places the leak point at the given distance, in meters from the current user, along the
	 * correlation path, scaled because the path's geographic length can differ from the record
	 * length.
	 */
	private void updateLeakPosition(double distance){
		try {
			String sender = AppGlobals.getInstance().getState().getUserName();
			
			List<LocationRecord> compactPath = currentLeak.m_cCorrelationPath;
			
			// When the current user is the second device, the path is reversed on a new list so
			// the record's own list is never reordered.
			if (currentLeak.m_tUserName2.equals(sender)){
				compactPath = new ArrayList<LocationRecord>(compactPath);
				Collections.reverse(compactPath);
			}
			
			// The path should start at the user-1 location within 0.000001 degrees; if it starts
			// at the user-2 location instead it is reversed, and if it starts at neither it is
			// used as is.
			if (Math.abs(compactPath.get(0).m_cLoc.m_nLatitude - currentLeak.getUser1LocationFromUser(sender).m_nLatitude) > 0.000001 ||
				Math.abs(compactPath.get(0).m_cLoc.m_nLongitude - currentLeak.getUser1LocationFromUser(sender).m_nLongitude) > 0.000001){
				if (Math.abs(compactPath.get(0).m_cLoc.m_nLatitude - currentLeak.getUser2LocationFromUser(sender).m_nLatitude) > 0.000001 ||
					Math.abs(compactPath.get(0).m_cLoc.m_nLongitude - currentLeak.getUser2LocationFromUser(sender).m_nLongitude) > 0.000001){
					
					AppGlobals.log("foundPipePath Not in start");
				} else {
					AppGlobals.log("foundPipePath Reverse path");
					
					compactPath = new ArrayList<LocationRecord>(compactPath);
					Collections.reverse(compactPath);
				}
			}
			
			GeoPoint start = compactPath.get(0).m_cLoc;
			
			double total = 0;
			
			GeoPoint previous = start;
			
			// Sums the distFrom lengths between consecutive points into total.
			for (int i = 1; i < compactPath.size(); ++i){
				GeoPoint p2 = compactPath.get(i).m_cLoc;
				
				total += GeoPoint.distFrom(previous, p2);
				
				previous = p2;
			}
			
			GeoPoint newLocation = null;
			
			// A single-point or zero-length path gives nothing to scale against, so the leak is
			// placed on the user-1 location.
			if (total == 0){
				newLocation = currentLeak.m_cLocationUser1;
			} else {
				// Example: distance 30, length 100 and path 120 give 36.
				double distOnPipe = distance * total / currentLeak.m_nLength;
				
				// A negative distance or one past the path end falls back to straight-line
				// interpolation; for example, distance 120 with length 100 lands 20% beyond user 2
				// on the line from user 1 to user 2.
				if (distOnPipe < 0 || distOnPipe > total){
					// Outside the path: interpolate on the straight line between the two users
					GeoPoint p1 = currentLeak.getUser1LocationFromUser(sender);
					GeoPoint p2 = currentLeak.getUser2LocationFromUser(sender);
					
					double lat = p1.m_nLatitude + (p2.m_nLatitude - p1.m_nLatitude) * distance / currentLeak.m_nLength;
					double lon = p1.m_nLongitude + (p2.m_nLongitude - p1.m_nLongitude) * distance / currentLeak.m_nLength;
					
					// GeoPoint is built here with longitude first, then latitude.
					newLocation = new GeoPoint(lon, lat);
				} else {
					// Walk along the path until the distance is reached, then interpolate inside that segment
					start = compactPath.get(0).m_cLoc;
					
					double temp = 0;
					
					// The first point contributes zero distance, because start begins at it.
					for (LocationRecord p : compactPath){
						double dist = GeoPoint.distFrom(start.m_nLatitude, start.m_nLongitude, p.m_cLoc.m_nLatitude, p.m_cLoc.m_nLongitude);
						
						temp += dist;
						
						if (temp > distOnPipe){
							double part = 0;
							
							// A zero-length segment keeps part at 0, which selects p itself.
							if (dist > 0){
								// part is the share of this segment lying past the target;
								// cumulative 40 before and 60 after the segment with distOnPipe 45
								// gives (60 - 45) / 20 = 0.75, so the point lies 25% of the way
								// from start to p.
								part = (temp - distOnPipe) / dist;
							}
							
							double lat = start.m_nLatitude * part + p.m_cLoc.m_nLatitude * (1 - part);
							double lng = start.m_nLongitude * part + p.m_cLoc.m_nLongitude * (1 - part);
							
							newLocation = new GeoPoint(lng, lat);
							
							break;
						}
						
						start = p.m_cLoc;
					}
				}
			}
			
			// Reached, for instance, when distOnPipe equals total exactly, since temp never
			// exceeds it; the user-2 location is used then.
			if (newLocation == null){
				AppGlobals.log("updateLeakPosition wrong in logic");
				
				newLocation = currentLeak.getUser2LocationFromUser(sender);
			}
			
			MainController activity = AppGlobals.getInstance().getActivity();
			
			currentLeak.m_cLocation = newLocation;

			if (activity != null){
				activity.moveCorrelationPoint(currentLeak, newLocation);
			}
			
			// Only logged: compares the new point and distance against the stored record.
			double realDist = GeoPoint.distFrom(newLocation, storedLeak.m_cLocation);
			
			double storedDist = Math.abs(distance - storedLeak.getDistanceFromUser(sender));
			
			AppGlobals.log(String.format("velocity update: location diff: %f, distance: %f [diff: %f]", realDist, distance, storedDist));
			
			view.setDistance(AppGlobals.getInstance().getState().getDistanceUnit().convertFromMeters(distance));
		}
		catch (Throwable ex){
			AppGlobals.logError(ex);
		}
	}
	
	/**
	 * Matches by exact double equality, so a velocity that differs by unit round-off finds nothing
	 * and null is returned.
	 */
	private Velocity findVelocity(double velocity){
		try {
			List<CustomVelocity> list = AppGlobals.getInstance().getState().getCustomVelocities();
			
			if (list != null){
				for (CustomVelocity item : list){
					if (item.getValue() == velocity){
						return item;
					}
				}
			}
		}
		catch (Throwable ex){
			AppGlobals.logError(ex);
		}
		
		return null;
	}
	
	/**
	 * Callers pass velocities in meters: above 2000 hides the panel, below 200 hides the warning,
	 * and only 200 to 2000 inclusive counts as valid.
	 */
	private boolean isDistanceValid(double velocity){
		boolean valid = false;
		
		try {
			if (velocity > 2000){
				view.hidePanel();
			} else if (velocity < 200){
				view.hideWarning();
			} else {
				valid = true;
			}
		}
		catch (Throwable ex){
			AppGlobals.logError(ex);
		}
		
		return valid;
	}
	
	/**
	 * Keeps the leak's offset from the midpoint proportional to velocity: d' = (L + (2d - L) * v /
	 * vOld) / 2. With L 100, d 30, vOld 1000 and v 1200: (100 + (-40 * 1.2)) / 2 = 26. Returns 0
	 * if anything throws.
	 */
	private double calculateDistance(double velocity){
		double distance = 0;
		
		AppState state = AppGlobals.getInstance().getState();
		
		try {
			double length = currentLeak.m_nLength;
			
			distance = (length + (2 * currentLeak.getDistanceFromUser(state.getUserName()) - length) * velocity / currentLeak.m_cVelocity.getValue()) / 2;
		}
		catch (Throwable ex){
			AppGlobals.logError(ex);
		}
		
		return distance;
	}
	
	private void applyVelocityUnset(){
		try {
			view.setUnsetFlag(velocityUnset);
		}
		catch (Throwable ex){
			AppGlobals.logError(ex);
		}
	}
	
	/**
	 * A sample that is not a CorrelationRecord makes this constructor throw ClassCastException,
	 * since nothing here catches it.
	 */
	public LeakPresenter(LeakView view, Sample data){
		this.view = view;
		
		storedLeak = (CorrelationRecord)data;

		currentLeak = new CorrelationRecord(storedLeak);
		currentLeak.m_nId = -1;
		currentLeak.m_nSampleTime = -1 * System.currentTimeMillis();
	}
	
	/**
	 * Fills the whole view from the working record; without a pipe-diameter velocity the pipe type
	 * falls back to the first listed type and the diameter to 6.
	 */
	public void refresh(){
		try {
			AppState state = AppGlobals.getInstance().getState();
			
			MainController activity = AppGlobals.getInstance().getActivity();
			
			DistanceUnit unit = state.getDistanceUnit();
			PipeType pipeType = PipeType.m_acPipeType[0];
			VelocityCalibrationMode velocityMode = VelocityCalibrationMode.MANUAL;
			double diameter = 6;
			double distance = currentLeak.getDistanceFromUser(state.getUserName());
			
			if  (currentLeak.m_cVelocity instanceof PipeDiameterVelocity){
				PipeDiameterVelocity diamVel = (PipeDiameterVelocity)currentLeak.m_cVelocity;
				
				pipeType = diamVel.getPipeType();
				diameter = diamVel.getDiameter();
				velocityMode = VelocityCalibrationMode.PIPE_DIAMETER;
			}
			
			view.setLength(unit.convertFromMeters(currentLeak.m_nLength));
			view.setDistance(unit.convertFromMeters(distance));
			view.setVelocity(unit.convertFromMeters(currentLeak.m_cVelocity.getValue()));
			
			view.setPipeType(pipeType);
			view.setDiameter(diameter);
			
			view.setUnit(unit);
			view.setLengthMode(LengthCalibrationMode.MANUAL);
			view.setVelocityMode(velocityMode);
			
			if (activity != null){
				activity.onSampleObject((Object) currentLeak);
			}
		}
		catch (Throwable ex){
			AppGlobals.logError(ex);
		}
	}
	
	/**
	 * Enables the velocity control only when the given velocity equals the working record's
	 * current one.
	 */
	public void updateEqualsVelocity(Velocity velocity){
		try {
			boolean enabled = velocity.equals(currentLeak.m_cVelocity);
			
			view.setVelocityEnabled(enabled);
		}
		catch (Throwable ex){
			AppGlobals.logError(ex);
		}
	}
	
	/**
	 * The entered value is in the display unit and is converted to meters before it is wrapped,
	 * registered with the state under the stored record's id and applied; a custom velocity clears
	 * the unset flag.
	 */
	public void setCustomVelocity(String pipeName, double velocity, boolean allowSave){
		try {
			AppState state = AppGlobals.getInstance().getState();
			
			DistanceUnit unit = state.getDistanceUnit();
			velocity = unit.convertToMeters(velocity);
			
			CustomVelocity newVelocity = new CustomVelocity(pipeName, velocity);
			
			state.addCustomVelocity(newVelocity, storedLeak.m_nId);
			
			currentLeak.m_cVelocity = newVelocity;
			
			velocityUnset = false;
			
			if (allowSave){
				saveLeak(true);
			}
		}
		catch (Throwable ex){
			AppGlobals.logError(ex);
		}
	}
	
	public void setPipePoints(Collection<LocationRecord> list){
		try {
			pipePoints = list;
		}
		catch (Throwable ex){
			AppGlobals.logError(ex);
		}
	}
	
	/**
	 * The state fills both holders; a null length leaves the record unchanged and shows a failure
	 * message.
	 */
	public void loadPipes(List<PipeLine> pipes){
		try {
			AppState state = AppGlobals.getInstance().getState();
			DistanceUnit unit = state.getDistanceUnit();
			String sender = state.getUserName();
			
			GeoPoint sampleLoc1 = currentLeak.getUser1LocationFromUser(sender);
			GeoPoint sampleLoc2 = currentLeak.getUser2LocationFromUser(sender);
			
			ValueHolder<Double> length = new ValueHolder<Double>();
			ValueHolder<Double> distance1 = new ValueHolder<Double>();
			
			state.calculatePipeLength(sampleLoc1, sampleLoc2, storedLeak, pipes, length, distance1);
			
			if (length.value == null){
				view.setLayerState(R.string.fail_load_pipes, true, true);
			} else {
				currentLeak.m_nLength = length.value;
				currentLeak.setDistanceFromUser(sender, distance1.value);
				
				view.setLength(unit.convertFromMeters(currentLeak.m_nLength));
				view.setDistance(unit.convertFromMeters(currentLeak.getDistanceFromUser(sender)));
			}
		}
		catch (Throwable ex){
			AppGlobals.logError(ex);
		}
	}
	
	/**
	 * Acts only while the velocity is unset, showing its value in the display unit.
	 */
	public void updateDisplay(boolean isSet){
		try {
			if (velocityUnset){
				DistanceUnit unit = AppGlobals.getInstance().getState().getDistanceUnit();
				
				double velocity = unit.convertFromMeters(currentLeak.m_cVelocity.getValue());
				
				view.showLeakDistance(velocity, isSet);
			}
		}
		catch (Throwable ex){
			AppGlobals.logError(ex);
		}
	}
	
	/**
	 * Resets the view and the map point to the stored values; pipe type and diameter are pushed
	 * only for a pipe-diameter velocity.
	 */
	public void restore(){
		try {
			DistanceUnit unit = AppGlobals.getInstance().getState().getDistanceUnit();
			MainController activity = AppGlobals.getInstance().getActivity();
			
			// Only velocity, device-1 distance, length and location are taken back from the stored record.
			currentLeak.m_cVelocity = storedLeak.m_cVelocity;
			currentLeak.m_nDistanceOfLeakFromDevice1 = storedLeak.m_nDistanceOfLeakFromDevice1;
			currentLeak.m_nLength = storedLeak.m_nLength;
			currentLeak.m_cLocation = storedLeak.m_cLocation;
			
			velocityUnset = false;
			
			view.setLength(unit.convertFromMeters(currentLeak.m_nLength));
			view.setDistance(unit.convertFromMeters(currentLeak.getDistanceFromUser(AppGlobals.getInstance().getState().getUserName())));
			view.setVelocity(unit.convertFromMeters(currentLeak.m_cVelocity.getValue()));
			
			view.refreshValues();
			view.refreshViews();
			
			if  (currentLeak.m_cVelocity instanceof PipeDiameterVelocity){
				PipeDiameterVelocity diamVel = (PipeDiameterVelocity)currentLeak.m_cVelocity;
				
				view.setPipeType(diamVel.getPipeType());
				view.setDiameter(diamVel.getDiameter());
			}
			
			view.setVelocityEnabled(true);
			view.setDistanceVisible(true);
			
			if (activity != null){
				activity.moveCorrelationPoint(currentLeak, currentLeak.m_cLocation);
			}
		}
		catch (Throwable ex){
			AppGlobals.logError(ex);
		}
	}
	
	/**
	 * With isCorrected and a pending DetailedSample edit, the working values are copied into that
	 * edit; closeCorrelationDetails receives the corrected length, or the stored one without
	 * correction. State changes are saved whether or not an activity is present.
	 */
	public void saveLeak(boolean isCorrected){
		try {
			AppState state = AppGlobals.getInstance().getState();
			MainController activity = AppGlobals.getInstance().getActivity();
			
			DetailedSample info = (DetailedSample)state.getPendingEdit();
			
			if (isCorrected && info != null){
				info.location = new GeoPoint(currentLeak.m_cLocation);
				info.latitude = currentLeak.m_nLength;
				info.longitude = currentLeak.getDistanceFromUser(state.getUserName());
				info.velocity = currentLeak.m_cVelocity;
			}
			
			if (activity != null){
				activity.updateSampleItem(SampleItem.of(currentLeak, null));
				activity.closeCorrelationDetails(storedLeak, isCorrected ? currentLeak.m_nLength : storedLeak.m_nLength);
				
				if (pipePoints != null){
					activity.showLocations(pipePoints);
				}
			}
			
			state.saveChanges();
		}
		catch (Throwable ex){
			AppGlobals.logError(ex);
		}
	}
	
	public void hideLeak(){
		try {
			view.setDistanceVisible(false);
		}
		catch (Throwable ex){
			AppGlobals.logError(ex);
		}
	}
	
	/**
	 * The new length is read in display units. The distance shifts by half the length change so
	 * the offset from the midpoint holds: length 100 to 80 with distance 30 gives 30 - 20 / 2 =
	 * 20, still 20 short of the new midpoint 40. Invalid input only shows an error.
	 */
	public void applyLength(){
		try {
			String str = String.valueOf(view.getLength());
			
			if (!isValidNumber(str)){
				view.showError();
			} else {
				AppState state = AppGlobals.getInstance().getState();
				DistanceUnit unit = state.getDistanceUnit();
				
				double newDist = Double.parseDouble(str);
				newDist = unit.convertToMeters(newDist);
				
				double distance = currentLeak.getDistanceFromUser(state.getUserName());
				
				distance = distance - (currentLeak.m_nLength - newDist) / 2.0;
				
				String sender = state.getUserName();
				
				currentLeak.m_nLength = newDist;
				currentLeak.setDistanceFromUser(sender, distance);
				
				updateLeakPosition(currentLeak.getDistanceFromUser(sender));
				
				view.setDistanceVisible(true);
				view.refreshValues();
			}
		}
		catch (Throwable ex){
			AppGlobals.logError(ex);
		}
	}
	
	/**
	 * Submits the stored record's location, not the working one.
	 */
	public void markLocation(){
		try {
			AppState state = AppGlobals.getInstance().getState();
			
			state.submitPoint(storedLeak.m_cLocation);
		}
		catch (Throwable ex){
			AppGlobals.logError(ex);
		}
	}
	
	public void hideVelocity(){
		try {
			view.setVelocityEnabled(false);
		}
		catch (Throwable ex){
			AppGlobals.logError(ex);
		}
	}
	
	/**
	 * The slider value is in display units; it is converted to meters, used as the velocity, and
	 * applied only within the 200 to 2000 range.
	 */
	public void onSliderChanged() {
		try {
			AppState state = AppGlobals.getInstance().getState();
			DistanceUnit unit = state.getDistanceUnit();
			
			double distance = view.getDistance();
			distance = unit.convertToMeters(distance);
			
			if (isDistanceValid(distance)){
				applyDistance(distance);
			}
		}
		catch (Throwable ex){
			AppGlobals.logError(ex);
		}
	}
	
	/**
	 * The distance is computed before the new pipe-diameter velocity is stored, because
	 * calculateDistance divides by the old one.
	 */
	public void onVelocityChanged(){
		try {
			AppState state = AppGlobals.getInstance().getState();
			DistanceUnit unit = state.getDistanceUnit();
			String sender = state.getUserName();

			PipeType pipe = view.getPipeType();
			double diameter = view.getDiameter();
			double velocity = state.getPipeVelocity(pipe, diameter);
			
			PipeDiameterVelocity velocityObj = new PipeDiameterVelocity(pipe, diameter);
			
			// Cleared even when the range check below rejects the velocity.
			velocityUnset = false;
			
			if (isDistanceValid(velocityObj.getValue())){
				double distance = calculateDistance(velocity);

				currentLeak.setDistanceFromUser(sender, distance);
				
				currentLeak.m_cVelocity = velocityObj;
				
				updateLeakPosition(currentLeak.getDistanceFromUser(sender));
				
				view.setVelocity(unit.convertFromMeters(currentLeak.m_cVelocity.getValue()));
				view.setVelocityEnabled(true);
				
				state.saveLastVelocity(currentLeak.m_cVelocity);
			}
		}
		catch (Throwable ex){
			AppGlobals.logError(ex);
		}
	}
	
	public void onDialogOpen(){
		try {
			view.showPipeDialog();
		}
		catch (Throwable ex){
			AppGlobals.logError(ex);
		}
	}
	
	/**
	 * Inverts the distance formula: the velocity that puts the leak at the current distance is |L
	 * * v / (2d - L)|. With L 100, d 80 and v 1000: 100000 / 60 ≈ 1667, which is valid. With d 30
	 * it gives 2500, out of range, so the velocity control is disabled and nothing is applied.
	 */
	public void recalcVelocity(){
		try {
			AppState state = AppGlobals.getInstance().getState();
			DistanceUnit unit = state.getDistanceUnit();
			double distance = currentLeak.getDistanceFromUser(state.getUserName());
			
			double velocity = Math.abs(currentLeak.m_nLength * currentLeak.m_cVelocity.getValue() / (2 * distance - currentLeak.m_nLength));
			
			view.setVelocity(unit.convertFromMeters(velocity));
			
			boolean isValid = isDistanceValid(velocity);
			
			view.setVelocityEnabled(isValid);
			
			if (isValid){
				applyDistance(velocity);
			}
		}
		catch (Throwable ex){
			AppGlobals.logError(ex);
		}
	}
	
	public void switchToPipeMode(){
		try {
			view.setEnabled(false);
			view.setLeakVisible(true);
		}
		catch (Throwable ex){
			AppGlobals.logError(ex);
		}
	}
	
	public void switchToManualMode(){
		try {
			view.setEnabled(true);
			view.setLeakVisible(false);
		}
		catch (Throwable ex){
			AppGlobals.logError(ex);
		}
	}
	
	/**
	 * The unit comes from the state while both modes come from the view; each is applied only when
	 * it differs from the cached value, and the unset flag is pushed on every call.
	 */
	public void syncView(){
		try {
			DistanceUnit unit = AppGlobals.getInstance().getState().getDistanceUnit();
			LengthCalibrationMode mode = view.getMode();
			VelocityCalibrationMode diameterMode = view.getDiameterMode();

			if (unit != this.unit){
				applyUnit(unit);
			}
			
			if (mode != this.mode){
				applyLengthMode(mode);
			}
			
			if (diameterMode != this.diameterMode){
				applyVelocityMode(diameterMode);
			}
			
			applyVelocityUnset();
		}
		catch (Throwable ex){
			AppGlobals.logError(ex);
		}
	}
	
	/**
	 * Returns false on every path; with an unset velocity it only passes true to setSaveEnabled
	 * instead of saving.
	 */
	public boolean confirmLeak(){
		try {
			if (velocityUnset){
				view.setSaveEnabled(velocityUnset);
			} else {
				saveLeak(true);
			}
		}
		catch (Throwable ex){
			AppGlobals.logError(ex);
		}
		
		return false;
	}

	/**
	 * Can return null.
	 * **/
	public List<CustomVelocity> getLeakList() {
		// Also stays null when reading the state throws.
		List<CustomVelocity> list = null;
		
		try {
			AppState state = AppGlobals.getInstance().getState();
			
			list = state.getCustomVelocities();
		}
		catch (Throwable ex){
			AppGlobals.logError(ex);
		}
		
		return list;
	}

	public void resetDisplay() {
		try {
			view.showLoading();
		}
		catch (Throwable ex){
			AppGlobals.logError(ex);
		}
	}

	public void showWarningHigh() {
		try {
			view.showHighWarning();
		}
		catch (Throwable ex){
			AppGlobals.logError(ex);
		}
	}

	public void showWarningLow() {
		try {
			view.showLowWarning();
		}
		catch (Throwable ex){
			AppGlobals.logError(ex);
		}
	}

	public void refreshLabels() {
		try {
			view.refreshLabel();
		}
		catch (Throwable ex){
			AppGlobals.logError(ex);
		}
	}

	public void refreshDisplay() {
		try {
			view.hideLoading();
		}
		catch (Throwable ex){
			AppGlobals.logError(ex);
		}
	}
	
}
