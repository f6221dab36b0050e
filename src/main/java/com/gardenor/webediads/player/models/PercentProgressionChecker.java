/*
 * Reports each tracked percentage milestone of a video once. The checker holds the duration and a
 * list of pending percentages. getPercentageWhen returns the milestones that the given playback
 * second has reached, in list order, and removes them so they never fire again.
 */
package com.gardenor.webediads.player.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PercentProgressionChecker
{
    private List<Integer> trackedPercentages;

    private double videoDuration;

    public PercentProgressionChecker(double duration, int... tabPercentList)
    {
        this.videoDuration = duration;
        this.trackedPercentages = new ArrayList<>();
        for (int i = 0; i < tabPercentList.length; i++)
        {
            trackedPercentages.add(tabPercentList[i]);
        }
    }

    public PercentProgressionChecker(double duration, List<Integer> listPercent)
    {
        this.videoDuration = duration;
        // Stored without a copy, so removals made by getPercentageWhen happen on the caller's
        // list.
        this.trackedPercentages = listPercent;
    }

    private int getPercentage(double second)
    {
        return (int) Math.ceil((second / videoDuration) * 100);
    }

    public List<Integer> getPercentageWhen(double second)
    {
        List<Integer> percentageStep = new ArrayList<>();
        int percentage = getPercentage(second);
        int i = trackedPercentages.size();
        // Walks from the end so removing index i never shifts entries not yet visited. Example:
        // duration 200, pending [25, 50, 75], second 101 gives ceil(50.5) = 51, so 50 and then 25
        // are taken and reversed to [25, 50], leaving only 75.
        while (--i >= 0)
        {
            if (percentage >= trackedPercentages.get(i))
            {
                percentageStep.add(trackedPercentages.get(i));
                trackedPercentages.remove(i);
            }
        }
        Collections.reverse(percentageStep);
        return percentageStep;
    }
}
