/*
 * Hands the job library a new DemoSyncJob for its tag and null for any other tag, so unknown tags
 * run nothing.
 */
package com.lorritia.mobildefter.utils;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class DemoJobCreator implements JobCreator {

    @Override
    public Job create(String tag) {
        switch (tag) {
            case DemoSyncJob.TAG:
                return new DemoSyncJob();
            default:
                return null;
        }
    }
}
