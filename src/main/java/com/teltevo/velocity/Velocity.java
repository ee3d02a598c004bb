/*
 * Abstract base for named velocity values. Jackson serializes it with a "type" property naming the
 * subclass, CVelocityCustom or CVelocityPipeDiam. loadVelocity rebuilds one from stored fields,
 * falling back to a default PipeDiameterVelocity.
 */
package com.teltevo.velocity;

import com.teltevo.f.session.UserSession;
import com.teltevo.pipe.PipeType;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

@JsonTypeInfo(  
    use = JsonTypeInfo.Id.NAME,   
    include = JsonTypeInfo.As.PROPERTY,  
    property = "type")  
@JsonSubTypes({  
    @JsonSubTypes.Type(value = CustomVelocity.class, name = "CVelocityCustom"),  
    @JsonSubTypes.Type(value = PipeDiameterVelocity.class, name = "CVelocityPipeDiam") })  
public abstract class Velocity implements Serializable {
	@JsonIgnore
	public static final int  MIN_VELOCITY_VALUE = 200;

	@JsonIgnore
	public static final int  MAX_VELOCITY_VALUE = 2000;

	// Returns the default pipe velocity when the velocity is outside 200 to 2000, when the
	// diameter is the -1 marker but the name is null or empty, when the pipe type is null, or on
	// any exception. Example: velocity 800, diameter -1 and name "A" give CustomVelocity("A",
	// 800), while velocity 150 gives the default.
	@JsonIgnore
	public static Velocity loadVelocity(PipeType A_tPipeType, double A_nVelocity, String A_tCustomVelocityName, double A_nPipeInch
										, int A_nCustomVelocity, UserSession A_tUserSession) {
		Velocity ret = new PipeDiameterVelocity();
		try {
			if (A_nVelocity < 200 || A_nVelocity > 2000) {
				ret = new PipeDiameterVelocity();
			}
			else if (A_nPipeInch == PipeDiameterVelocity.UNAVAILABLE_DIAMETER) {
				if (A_tCustomVelocityName != null && !A_tCustomVelocityName.isEmpty()) {
					ret = new CustomVelocity(A_tCustomVelocityName, A_nVelocity);
				}
			}
			else if (A_tPipeType != null) {
				ret = new PipeDiameterVelocity(A_tPipeType, A_nPipeInch, A_nVelocity);
			}
		} catch (Throwable e) {
			ret = new PipeDiameterVelocity();
		}

		return ret;
	}

	@JsonIgnore
	abstract public double getValue();

	@JsonIgnore
	abstract public String getName();

	@Override
	@JsonIgnore
	public String toString() {
		return String.format("%s: %.2f", getName(), getValue());
	}
}
