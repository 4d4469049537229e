/*
 * Evaluates a Bezier curve of any degree from a list of 2D control points and lets callers move
 * along it at even spacing. Each point is a float array read as x at index 0 and y at index 1. The
 * constructor samples the curve and stores cumulative chord lengths in _arcLengths. map inverts
 * that table by binary search and linear interpolation. The one-argument getPointAtTime passes the
 * mapped parameter to the Bernstein-polynomial evaluator.
 */
package com.calvevio.buttonview.LiveModels;

import java.util.ArrayList;
import java.util.List;

public class BezierLiveModel implements BezierHelper{
	
	public List<float[]> _points;
	
	private int _len;
	private float _length;
	public List<Float> _arcLengths;

	
	
	public BezierLiveModel(List<float[]> initPoints) {
		_points =initPoints;
		_len = 100;

		// Cumulative arc length sampled at _len + 1 points along the curve
		_arcLengths = new ArrayList<Float>(_len + 1);
		_arcLengths.add(0, (float) 0);

		float oldPoint[] = getPointAtTime(0, _points);
		float currentLength = 0;
		for (int i = 1; i <= _len; i++) {
			// The 0.01 step pairs with _len of 100, so i walks the parameter from 0.01 up to 1.00
			// and each entry i holds the length travelled up to parameter i/100.
			float newPoint[] = getPointAtTime(i * 0.01f, _points);
			float xDiff = newPoint[0] - oldPoint[0];
			float yDiff = newPoint[1] - oldPoint[1];
			float distance = (float) Math.sqrt(xDiff * xDiff + yDiff * yDiff);
			currentLength += distance;
			oldPoint = newPoint;
			_arcLengths.add(i, currentLength);
		}
		_length = currentLength;
	}

	public int get_len() {
		return _len;
	}


	public float get_length() {
		return _length;
	}


	public void set_len(int _len) {
		this._len = _len;
	}


	public void set_length(float _length) {
		this._length = _length;
	}


	// Maps a fraction of the total arc length to a curve parameter
	public float map(float u) {
		// The last table entry is the whole length, so u of 0.5 on a curve 200 long targets a
		// length of 100.
		float targetLength = u * _arcLengths.get(_len);
		int low = 0, high = _len, index = 0;
		// Binary search for the first sample whose cumulative length is not below the target.
		while (low < high) {
			index = low + ((high - low) / 2); // less than high
			if (_arcLengths.get(index) < targetLength) {
				low = index + 1;
			} else {
				high = index;
			}
		}
		// Stepping back one leaves index at the sample at or below the target, so index and index
		// + 1 bracket it; with entries 98 at 40 and 102 at 41, a target of 100 lands on 41 and
		// becomes 40.
		if (_arcLengths.get(index) > targetLength) {
			index--;
		}
		float lengthBefore = _arcLengths.get(index);
		if (lengthBefore == targetLength) {
			return (float) index / _len;
		} else {
			// Interpolates between the bracketing samples: (40 + (100 - 98) / (102 - 98)) / 100
			// gives 0.405.
			return (index + (targetLength - lengthBefore)
					/ (_arcLengths.get(index + 1) - lengthBefore))
					/ _len;
		}
	}
	
	public float[] getPointAtTime(float t) {
		return getPointAtTime(map(t), _points);
	}
	
	@Override
	public float[] getPointAtTime(float t, List<float[]> _points) {
		float[] P = { 0, 0 };
		float n = _points.size() - 1;
		float factn = factorial((int) n);
		
		for (int i = 0; i <= n; i++) {
			// Binomial coefficient n! / (i! (n - i)!) for control point i of an n-degree curve.
			float b = factn / (factorial(i) * factorial((int) (n - i)));
			// Bernstein weight (1 - t)^(n-i) * t^i, so at t = 0 only the first point counts and at
			// t = 1 only the last.
			float k = (float) (Math.pow(1 - t, n - i) * Math.pow(t, i));
			P[0] += b * k * _points.get(i)[0];
			P[1] += b * k * _points.get(i)[1];
		}

		return P;
	}
	
	/**
	 * Closed-form cubic Bezier over the first four control points, evaluated at raw t with no
	 * arc-length mapping; it needs at least four points.
	 */
	public float[] antiGetPointAtTime(float t) { 
		float P[] = { 
				(float) (Math.pow(1 - t, 3) * _points.get(0)[0] + 3
						* Math.pow(1 - t, 2) * t * _points.get(1)[0] + 3
						* (1 - t) * Math.pow(t, 2) * _points.get(2)[0] + Math
							.pow(t, 3) * _points.get(3)[0]),

				(float) (Math.pow(1 - t, 3) * _points.get(0)[1] + 3
						* Math.pow(1 - t, 2) * t * _points.get(1)[1] + 3
						* (1 - t) * Math.pow(t, 2) * _points.get(2)[1] + Math
							.pow(t, 3) * _points.get(3)[1]) };

		return P;
	}
	
	@Override
	public float factorial(int n) {
		// Uses float, so results lose integer precision as n grows; n = 4 starts at 4 and
		// multiplies by 3 and then 2 to give 24, and n = 1 skips the loop and returns 1.
		float total = 0.0f;
		if (n == 0) {
			total = 1;
		} else {
			total = n;
			while (--n > 1) {
				total *= n;
			}
		}
		return total;
	}
}
