/*
 * A view animation that interpolates the Y-axis angle and Z depth on each frame. It builds the
 * transform with a Camera and shifts it so the turn happens around the given center. initialize
 * creates the Camera, so it has to run before the first frame is drawn.
 */
package com.mironor.ideliver.rotation3d;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕 Y 轴从 fromDegrees 转到 toDegrees 的三维翻转，中心为 (centerX, centerY)。
 * reverse 为 true 时 Z 轴距离随进度由 0 增到 depthZ(转走)，为 false 时由 depthZ 减到 0(转回)。
 */
public class Rotate3dAnimation extends Animation {
	private final float mFromDegrees;
	private final float mToDegrees;
	private final float mCenterX;
	private final float mCenterY;
	private final float mDepthZ;
	private final boolean mReverse;
	/**
	 * Created in initialize rather than in the constructor. applyTransformation expects it to
	 * exist already.
	 */
	private Camera mCamera;

	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ,
			boolean reverse) {
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		mCenterX = centerX;
		mCenterY = centerY;
		mDepthZ = depthZ;
		mReverse = reverse;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		mCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Linear between the two angles. For example, going from 0 to 90, time 0.5 gives 45.
		float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
		// With a depth of 300 at time 0.25, reverse gives 75 and non-reverse gives 225.
		float z = mReverse ? mDepthZ * interpolatedTime : mDepthZ * (1.0f - interpolatedTime);
		Matrix matrix = t.getMatrix();
		// save and restore return the camera to its earlier state after the matrix is copied out,
		// so each frame starts from the same state.
		mCamera.save();
		mCamera.translate(0.0f, 0.0f, z);
		mCamera.rotateY(degrees);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		// preTranslate moves the center to the origin before the rotation, and postTranslate moves
		// it back. This makes the turn pivot on (centerX, centerY) instead of the top-left corner.
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}
}
