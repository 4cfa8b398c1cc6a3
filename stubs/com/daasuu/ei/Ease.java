// Stand-in for the EasingInterpolator's Ease enum: the easing curves the app names.
package com.daasuu.ei;

public enum Ease {
    ELASTIC_IN_OUT
}
