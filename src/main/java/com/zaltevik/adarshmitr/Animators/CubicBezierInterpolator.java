package com.zaltevik.adarshmitr.Animators;

import android.view.animation.Interpolator;

/**
 * Timing curve of a cubic Bezier from (0,0) to (1,1) with control points (x1,y1) and (x2,y2), as
 * in CSS cubic-bezier(): for an input time x it returns the curve's y at that x.
 */
public class CubicBezierInterpolator implements Interpolator {
    private final double x1, y1, x2, y2;

    public CubicBezierInterpolator(double x1, double y1, double x2, double y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    @Override
    public float getInterpolation(float input) {
        if (input <= 0f) return 0f;
        if (input >= 1f) return 1f;
        return (float) bezier(solveT(input), y1, y2);
    }

    private static double bezier(double t, double p1, double p2) {
        double u = 1 - t;
        return 3 * u * u * t * p1 + 3 * u * t * t * p2 + t * t * t;
    }

    private static double slope(double t, double p1, double p2) {
        double u = 1 - t;
        return 3 * u * u * p1 + 6 * u * t * (p2 - p1) + 3 * t * t * (1 - p2);
    }

    /** The curve parameter t whose x equals the given x (Newton steps, bisection as fallback). */
    private double solveT(double x) {
        double t = x;
        for (int i = 0; i < 8; i++) {
            double dx = bezier(t, x1, x2) - x;
            if (Math.abs(dx) < 1e-6) return t;
            double d = slope(t, x1, x2);
            if (Math.abs(d) < 1e-6) break;
            t -= dx / d;
        }
        double lo = 0, hi = 1;
        t = x;
        for (int i = 0; i < 40; i++) {
            double v = bezier(t, x1, x2);
            if (Math.abs(v - x) < 1e-6) break;
            if (v < x) lo = t;
            else hi = t;
            t = (lo + hi) / 2;
        }
        return t;
    }
}
