/*
 * Supplies fixed angle arcs per screen rotation as getters; every method returns a constant and
 * the class keeps no state, so any instance gives the same numbers.
 */
package com.app.pokktsdk.model;

/**
 * The arcs, in degrees from 0 to 360, within which DevicePositionTracker counts the device as
 * facing the user, per screen rotation. Azimuth is atan2(-x, -z) and roll atan2(-y, -z) of the
 * accelerometer, so a device lying face up reads 180 on both. Facing the user means held between
 * lying flat and a little past upright, tilted at most 45 degrees sideways; face down, within 45
 * degrees of 0. Each arc runs the short way from start to end.
 */
public class RotationAngles
{
	public int getRotation0AzimuthStart()
	{
		return 135;
	}

	public int getRotation0AzimuthEnd()
	{
		return 225;
	}

	public int getRotation0FaceDownAzimuthStart()
	{
		return 315;
	}

	/**
	 * The arc from 315 to 45 crosses 0 and spans 90 degrees, so readings such as 350 or 10 fall
	 * inside it.
	 */
	public int getRotation0FaceDownAzimuthEnd()
	{
		return 45;
	}

	public int getRotation0RollStart()
	{
		return 180;
	}

	public int getRotation0RollEnd()
	{
		return 300;
	}

	public int getRotation180AzimuthStart()
	{
		return 135;
	}

	public int getRotation180AzimuthEnd()
	{
		return 225;
	}

	public int getRotation180FaceDownAzimuthStart()
	{
		return 315;
	}

	public int getRotation180FaceDownAzimuthEnd()
	{
		return 45;
	}

	public int getRotation180RollStart()
	{
		// Rotation 180 mirrors rotation 0 around 180: 180 minus 120 gives 60, so its roll arc runs
		// from 60 to 180 where rotation 0 runs from 180 to 300.
		return 60;
	}

	public int getRotation180RollEnd()
	{
		return 180;
	}

	public int getRotation90AzimuthStart()
	{
		return 180;
	}

	public int getRotation90AzimuthEnd()
	{
		return 300;
	}

	/**
	 * For rotations 90 and 270 the roles swap: roll takes the 135 to 225 arc and the face-down
	 * check, while azimuth takes the 120-degree arc.
	 */
	public int getRotation90RollStart()
	{
		return 135;
	}

	public int getRotation90RollEnd()
	{
		return 225;
	}

	public int getRotation90FaceDownRollStart()
	{
		return 315;
	}

	public int getRotation90FaceDownRollEnd()
	{
		return 45;
	}

	public int getRotation270AzimuthStart()
	{
		return 60;
	}

	public int getRotation270AzimuthEnd()
	{
		return 180;
	}

	public int getRotation270RollStart()
	{
		return 135;
	}

	public int getRotation270RollEnd()
	{
		return 225;
	}

	public int getRotation270FaceDownRollStart()
	{
		return 315;
	}

	public int getRotation270FaceDownRollEnd()
	{
		return 45;
	}
}
