/*
 * Compound view that inflates a fixed layout to show a correlation result. It shows a distance
 * along a pipe of given length, a velocity, their units, two user names, optional pipe material
 * text, and a seek bar placed at distance as a percentage of length. Setters only store a value
 * and call invalidate; onDraw then calls updateViews, which copies every stored value into the
 * child views. Construction runs init, which inflates the layout, finds the children, blocks
 * touches on the seek bar, reads the XML attributes and renders once. setOnButtonClickListener
 * wires both the text button and the analyze image to one listener.
 */
package com.pelvevex.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class CorrelationDisplayView
extends LinearLayout
implements View.OnTouchListener{
	private SeekBar pipeSeekBar;
	private TextView pipeDataView;
	private TextView distanceView;
	private TextView distanceUnitsView;
	private TextView lengthView;
	private TextView lengthUnitsView;
	private TextView velocityView;
	private TextView velocityUnitsView;
	private TextView secondUserView;
	private TextView relativeUserView;

	private Button button;
	private ImageView analyzeButton;
	
	/**
	 * Fraction digits used by formatValue; read from the decimalDigits attribute, default 2.
	 */
	private int decimalDigits = 2;
	private String pipeMaterial = "";

	private double distance;
	private double length;
	private double velocity;
	private String distanceUnits;


	private String relativeUserName = "";
	private String secondUserName = "";
	
	/**
	 * Shown only together with a non-empty pipeMaterial; unitsTextResId names a string resource
	 * appended directly after this text.
	 */
	private String unitsText = "";
	private int unitsTextResId = 0;
	private String buttonText;
	
	public CorrelationDisplayView(Context context) {
		super(context);
		this.init(context, null);
	}

	public CorrelationDisplayView(Context context, AttributeSet attrs){
		super(context, attrs);
		this.init(context, attrs);
	}

	public CorrelationDisplayView(Context context, AttributeSet attrs, int defStyle){
		super(context,attrs,defStyle);
		this.init(context, attrs);
	}

	/**
	 * Builds a pattern such as "%.2f" from decimalDigits, so 3.14159 shows as "3.14" with the
	 * default. Any formatting failure is caught and yields an empty string.
	 */
	private String formatValue(double value){
		String valueStr = "";

		try{
			valueStr = String.format("%." + decimalDigits + "f", value);
		}
		catch(Throwable e){
			e.printStackTrace();
		}

		return valueStr;
	}

	private void attachTouchListener(){
		//attach the touch listener:
		try{
			this.pipeSeekBar.setOnTouchListener(this);
		}
		catch(Throwable e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Order matters: getViews can only find children after the layout is inflated, and
	 * applyAttributes styles the button references that getViews fills. An exception in any step
	 * is printed and skips the remaining steps, leaving the view partly set up.
	 */
	private void init(Context context, AttributeSet attrs){
		try{
			this.isInEditMode();

			// required for the onDraw method to be called:
			this.setWillNotDraw(false);

			// create the underlying elements associated with this view:
			this.setContentView(context);
			// get the views:
			this.getViews();

			//attach touch listener:
			this.attachTouchListener();
			
			// apply the attributes:
			this.applyAttributes(context, attrs);
		
			//render views:
			this.updateViews();
		}
		catch(Throwable e){
			e.printStackTrace();
		}
	}

	/**
	 * The seek bar position is distance over length times 100, truncated; distance 37.5 and length
	 * 150 give 25. With length 0, the double division yields infinity or NaN, and the int cast
	 * turns that into Integer.MAX_VALUE or 0.
	 */
	private void updateViews(){
		try{
			//update the percentage from the data:
			int percentage = (int)((distance / length) * 100);
			
			velocityView.setText(this.formatValue(velocity));
			distanceView.setText(this.formatValue(distance));
			lengthView.setText(this.formatValue(length));

			distanceUnitsView.setText(distanceUnits);
			lengthUnitsView.setText(distanceUnits);
			// Velocity units come from the distance unit, so "m" becomes "m/s"; with no distance
			// unit the label is empty.
			velocityUnitsView.setText(distanceUnits == null ? "" : String.format("%s/s", distanceUnits));


			relativeUserView.setText(this.relativeUserName);
			this.secondUserView.setText(this.secondUserName);

			//update the button text:
			this.button.setText(buttonText);
			
			//update the views:
			this.pipeSeekBar.setProgress(percentage);
			
			// The material line is shown as material, a space, unitsText, then the resource string
			// with no gap. If either part is empty, the view is hidden but keeps its space
			// (INVISIBLE, not GONE).
			if(!this.pipeMaterial.isEmpty() && !this.unitsText.isEmpty()){
				String units = this.getResources().getString(unitsTextResId);

				//update pipe text box:
				this.pipeDataView.setText(String.format("%s %s%s", this.pipeMaterial, this.unitsText, units));
				
				//make text view visable:
				pipeDataView.setVisibility(VISIBLE);
			}
			else{
				pipeDataView.setVisibility(INVISIBLE);
			}
		}
		catch(Throwable e){
			e.printStackTrace();
		}
	}

	/**
	 * Defaults are black button text, 2 decimals, and length and distance 0; distanceUnits and
	 * buttonText stay null when absent. A missing analyze background hides that button with GONE,
	 * while a missing button background keeps the default one. recycle runs in finally even if
	 * styling throws.
	 */
	private void applyAttributes(Context context, AttributeSet attrs){
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, AppResources.Styleable.CorrelationDisplayView, 0, 0);
		
		try{
			//get the attributes:
			int buttonBackgroundResourceId = a.getResourceId(AppResources.Styleable.CorrelationDisplayView_buttonBackground, 0);
			int analyzeButtonBackgroundResourceId = a.getResourceId(AppResources.Styleable.CorrelationDisplayView_buttonAnalyzeBackground, 0);
			int color = a.getColor(AppResources.Styleable.CorrelationDisplayView_buttonTextColor, Color.BLACK);
			decimalDigits = a.getInt(AppResources.Styleable.CorrelationDisplayView_decimalDigits, 2);
			length = a.getFloat(AppResources.Styleable.CorrelationDisplayView_length, 0);
			distance = a.getFloat(AppResources.Styleable.CorrelationDisplayView_distance, 0);
			distanceUnits = a.getString(AppResources.Styleable.CorrelationDisplayView_distanceUnits);
			
			buttonText = a.getString(AppResources.Styleable.CorrelationDisplayView_buttonText);
			
			button.setTextColor(color);
			
			if(buttonBackgroundResourceId != 0)
				this.button.setBackgroundResource(buttonBackgroundResourceId);
			
			
			if(analyzeButtonBackgroundResourceId == 0){
				this.analyzeButton.setVisibility(View.GONE);
			}
			else{
				this.analyzeButton.setBackgroundResource(analyzeButtonBackgroundResourceId);
			}		
		}
		finally{
			a.recycle();
		}
	}

	private void getViews(){
		try{
			this.pipeSeekBar = (SeekBar) this.findViewById(AppResources.Id.pipe);
			this.pipeDataView = (TextView) this.findViewById(AppResources.Id.textViewPipeData);

			this.velocityView = (TextView) this.findViewById(AppResources.Id.textViewVelocity);
			this.velocityUnitsView = (TextView) this.findViewById(AppResources.Id.textViewVelocityMeasurementUnits);

			this.distanceView = (TextView) this.findViewById(AppResources.Id.textViewDistance);
			this.distanceUnitsView = (TextView) this.findViewById(AppResources.Id.textViewDistancesMeasurementUnits);

			this.lengthView = (TextView) this.findViewById(AppResources.Id.textViewLength);
			this.lengthUnitsView = (TextView) this.findViewById(AppResources.Id.textViewLengthMeasurementUnits);

			this.relativeUserView = (TextView) this.findViewById(AppResources.Id.textViewRelativeUser);
			this.secondUserView = (TextView) this.findViewById(AppResources.Id.textViewSecondUser);
			
			this.button = (Button)this.findViewById(AppResources.Id.correlationDisplayViewButton);
			this.analyzeButton = (ImageView) this.findViewById(AppResources.Id.correlationDisplayViewAnalyzeButton);
		}
		catch(Throwable e){
			e.printStackTrace();
		}
	}

	/**
	 * Inflates with this view as the root, so the layout's children become children of this
	 * LinearLayout. Layout direction is forced left-to-right on API 17 and later, where
	 * setLayoutDirection exists.
	 */
	private void setContentView(Context context){
		try{
			this.inflate(context, AppResources.Layout.correlation_desplay_layout, this);

			// is at least API level 17
			if (Build.VERSION.SDK_INT >= 17) {
				this.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
			}
		}
		catch(Throwable e){
			e.printStackTrace();
		}
	}

	/**
	 * invalidate schedules onDraw, which rebuilds the pipe line text through updateViews.
	 */
	public void setUnits(String unitsText, int textId){
		this.unitsText = unitsText;
		this.unitsTextResId = textId;
		
		//redraw the views:
		this.invalidate();
	}
	
	/**
	 * Yellow marks the value and transparent clears it; highlightDistance and highlightVelocity
	 * apply the same rule to their own views.
	 */
	public void highlightLength(boolean highlight){
		int color = Color.TRANSPARENT;
		
		if(highlight)
			color = Color.YELLOW;
		
		try{
			this.lengthView.setBackgroundColor(color);
		}
		catch(Throwable e){
			e.printStackTrace();
		}
	}
	
	public void highlightDistance(boolean highlight){
		int color = Color.TRANSPARENT;
		
		if(highlight)
			color = Color.YELLOW;
		
		try{
			this.distanceView.setBackgroundColor(color);
		}
		catch(Throwable e){
			e.printStackTrace();
		}
	}
	
	public void highlightVelocity(boolean highlight){
		int color = Color.TRANSPARENT;
		
		if(highlight)
			color = Color.YELLOW;
		
		try{
			this.velocityView.setBackgroundColor(color);
		}
		catch(Throwable e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns 0 when the button was not found during getViews.
	 */
	public int getButtonId(){
		int id = 0;
		
		try{
			id = this.button.getId();
		}
		catch(Throwable e){
			e.printStackTrace();
		}
		
		return id;
	}
	
	/**
	 * Each draw copies the stored fields into the child views, which is why every setter only
	 * needs to call invalidate.
	 */
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);

		try{
			this.updateViews();
		}
		catch(Throwable e){
			e.printStackTrace();
		}
	}

	/**
	 * Consumes every touch on the seek bar, so the user cannot drag it; only setDistance and
	 * setLength move it.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return true;
	}

	public void setButtonBackgroundResource(int backgroundResource){
		try{
			this.button.setBackgroundResource(backgroundResource);
		}
		catch(Throwable e){
			e.printStackTrace();
		}
	}

	public void setButtonEnabled(boolean enabled){
		try{
			this.button.setEnabled(enabled);
		}
		catch(Throwable e){
			e.printStackTrace();
		}
	}

	public void setDecimalDigits(int decimalDigits) {
		this.decimalDigits = decimalDigits;
		this.invalidate();
	}

	public void setDistance(double distance) {
		this.distance = distance;
		this.invalidate();
	}

	/**
	 * Resolves the string at once; an unknown resource id throws from getResources and is not
	 * caught here.
	 */
	public void setDistanceUnits(int unitsTitleRes) {
		this.distanceUnits = this.getResources().getString(unitsTitleRes);
		this.invalidate();
	}
	
	public void setDistanceUnits(String distanceUnits) {
		this.distanceUnits = distanceUnits;
		this.invalidate();
	}

	public void setLength(double length) {
		this.length = length;
		this.invalidate();
	}

	/**
	 * Both views receive the same listener; the click handler can tell them apart by view id, and
	 * getButtonId gives the text button's id.
	 */
	public void setOnButtonClickListener(View.OnClickListener listener){
		try{
			this.button.setOnClickListener(listener);
			this.analyzeButton.setOnClickListener(listener);
		}
		catch(Throwable e){
			e.printStackTrace();
		}
	}

	/**
	 * An empty name hides the pipe line on the next draw.
	 */
	public void setPipeMaterial(String pipeMaterialName){
		this.pipeMaterial = pipeMaterialName;
		this.invalidate();
	}

	public void setRelativeUserName(String relativeUserName) {
		this.relativeUserName = relativeUserName;
		this.invalidate();
	}

	public void setSecondUserName(String secondUserName) {
		this.secondUserName = secondUserName;
		this.invalidate();
	}

	public void setVelocity(double velocity) {
		this.velocity = velocity;
		this.invalidate();
	}
}
