/*
 * Tracks which activity of the application is current and whether it is in the foreground, by
 * registering itself for lifecycle callbacks on the Application of the activity passed in. Each
 * create, start or resume updates the current activity. Starts and resumes are also published
 * through two static events, which subscribers share across every instance.
 */
package com.landetor.plugin;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.landetor.plugin.utils.events.EventT1;

public class GOWActivitiesHandler implements Application.ActivityLifecycleCallbacks
{
    public static EventT1<Activity> activityStarted = new EventT1<>();
    public static EventT1<Activity> activityResumed = new EventT1<>();

    private static final String TAG = "GOWActivitiesHandler";
    private int _pausedActivities = 0;
    private Activity _currentActivity;

    /**
     * True only when every pause has been followed by a resume: pausing A gives 1, and resuming B
     * brings the count back to 0, so switching between activities still counts as foreground.
     */
    public boolean isForeground()  { return _pausedActivities == 0; }

    public GOWActivitiesHandler(Activity activity)
    {
        _currentActivity = activity;
        activity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
        _currentActivity = activity;
    }

    public void onActivityStarted(Activity activity)
    {
        _currentActivity = activity;
        activityStarted.doAction(activity);
    }

    public void onActivityResumed(Activity activity)
    {
        // The count never drops below zero, so a resume with no earlier pause, such as the very
        // first one, leaves it at 0.
        if (_pausedActivities > 0) _pausedActivities--;
        _currentActivity = activity;
        activityResumed.doAction(activity);
    }

    public void onActivityPaused(Activity activity)
    {
        _pausedActivities++;
    }

    public void onActivityStopped(Activity activity)
    {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {
    }

    public void onActivityDestroyed(Activity activity)
    {
    }

    public Activity getCurrentActivity()
    {
        return _currentActivity;
    }
}
