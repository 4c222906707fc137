/*
 * Defines a job that starts UpdateLocationService each time it runs and reports success.
 * scheduleJob queues the job once, after an exact delay given in minutes.
 */
package com.lorritia.mobildefter.utils;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.lorritia.mobildefter.App;
import com.lorritia.mobildefter.services.UpdateLocationService;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;

public class DemoSyncJob extends Job {

    public static final String TAG = "job_demo_tag";

    @Override
    @NonNull
    protected Job.Result onRunJob(Params params) {
        App.getContext().startService(new Intent(App.getContext(), UpdateLocationService.class));
        return Job.Result.SUCCESS;
    }

    /**
     * The minutes are multiplied as a long, e.g. 15 → 900000 ms. setUpdateCurrent replaces a
     * pending request with the same tag instead of adding a second one.
     */
    public static void scheduleJob(int timeintervallocation) {
        new JobRequest.Builder(DemoSyncJob.TAG)
                .setExact(timeintervallocation * 60_000L)
                .setUpdateCurrent(true)
                .build()
                .schedule();
    }
}
