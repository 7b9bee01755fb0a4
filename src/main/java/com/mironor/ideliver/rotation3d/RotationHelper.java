/*
 * Starts 3D rotation animations on a view about a fixed center point. Both methods build the same
 * animation: 500 ms, accelerating, holding the final frame, and reporting to one shared listener.
 * The only difference between them is the boolean passed as the last argument to
 * Rotate3dAnimation.
 */
package com.mironor.ideliver.rotation3d;

import android.graphics.Point;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;

public class RotationHelper
{
	
	/**
	 * Supplies both pivot coordinates, so it must be non-null before either apply method runs.
	 */
	private Point center;
	private Animation.AnimationListener listener;

	public RotationHelper(Animation.AnimationListener listener, Point center) 
	{
		this.listener = listener;
		this.center = center;
	}

	public void applyFirstRotation(View layout, float start, float end) 
    {
        Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, center.x, center.y, 310.0f, true);
        rotation.setDuration(500);
        // Keeps the view at the end angle once the animation stops, so a later rotation can start
        // from where this one left off.
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        // The same listener gets callbacks from both methods, so it has to tell the two phases
        // apart itself.
        rotation.setAnimationListener(listener);        
        layout.startAnimation(rotation);
    }
    
    public void applyLastRotation(View layout, float start, float end) 
    {
        Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, center.x, center.y, 310.0f, false);
        rotation.setDuration(500);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(listener);        
        layout.startAnimation(rotation);
    }
}
