/*
 * Holds one animation overlay as public fields: keyframe values with per-frame alphas, a path
 * built from anchors with left and right direction handles and per-anchor length weights, timing,
 * easing and looping flags, and separate "Original" lists for anchors, handles and frames next to
 * the working ones. The two nested enums turn their constants into integer codes, 1 or 2 for
 * AnimationType and 3 or 4 for AnimationMappingType, so a code from one set never equals a code
 * from the other.
 */
package com.calvevio.buttonview.LayoutModels;

import java.util.List;

public class Animation extends Overlay {
    public int _page;
    public int _type;
    public Boolean _isOn;

    public List<float[]> _frames;

    public List<Float> _alphas;

    public List<float[]> _anchors;
    public List<Float> _curveLengthWeight;
    public List<float[]> _leftDirs;
    public List<float[]> _rightDirs;

    public String _easing;
    public float _time;
    public Boolean _loop;
    public Boolean _autoRangeToPage;
    public Boolean _alreadyDone;
    public Boolean _valuesRelativeToParent;
    public List<float[]> _anchorsOriginal;
    public List<float[]> _leftDirsOriginal;
    public List<float[]> _rightDirsOriginal;
    public List<float[]> _framesOriginal;

    public int  _mappingType;
    public List<Integer> _targets;

    public enum AnimationType
    {
        AnimationInitial,
        AnimationVertical;

        /**
         * Maps AnimationInitial to 1 and AnimationVertical to 2; the default branch returns -1 for
         * any constant without its own case.
         */
        public static int getType(AnimationType type)
        {
            switch (type)
            {
                case AnimationInitial:
                    return 1;
                case AnimationVertical:
                    return 2;
                default:
                    return -1;
            }
        }
    }

    public enum AnimationMappingType
    {
        AnimationMapToKeyframe,
        AnimationMapToLength;

        /**
         * Maps AnimationMapToKeyframe to 3 and AnimationMapToLength to 4, picking up where
         * AnimationType's codes stop.
         */
        public static int getType(AnimationMappingType type)
        {
            switch (type)
            {
                case AnimationMapToKeyframe:
                    return 3;
                case AnimationMapToLength:
                    return 4;
                default:
                    return -1;
            }
        }
    }



}
