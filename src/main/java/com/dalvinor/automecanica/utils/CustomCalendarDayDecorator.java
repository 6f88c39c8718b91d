/*
 * Puts a dot under each calendar day from the set given at construction. The calendar view asks
 * shouldDecorate for each day and applies decorate to the days it accepts. The set, colour and
 * radius never change after construction.
 */
package com.dalvinor.automecanica.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.dalvinor.automecanica.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Marks the given days of the agenda calendar (days with turns) with a dot under the number.
 */
public class CustomCalendarDayDecorator implements DayViewDecorator {

    private final Set<CalendarDay> mDays;
    private final int mColor;
    private final float mRadius;

    public CustomCalendarDayDecorator(Collection<CalendarDay> days, Context context) {
        // A copy, so later changes to the caller's collection do not move the dots.
        this.mDays = new HashSet<>(days);
        this.mColor = ContextCompat.getColor(context, R.color.colorPrimary);
        // 3 dp in pixels: at density 2.0 the dot radius is 6 px.
        this.mRadius = 3 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return mDays.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new DotSpan(mRadius, mColor));
    }
}
