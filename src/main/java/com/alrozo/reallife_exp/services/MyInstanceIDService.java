/*
 * On each token refresh, asks the system JobScheduler to run PushRegJobService once as soon as any
 * network is available; the nested helper builds the JobInfo and submits it under a fixed job ID.
 */
package com.alrozo.reallife_exp.services;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyInstanceIDService";

    @Override
    public void onTokenRefresh(){
        // A new helper per refresh is enough, since it keeps no state between calls.
        SchedulePakcage scheduler=new SchedulePakcage();
        scheduler.scheduleJob(this);
    }



    /********************************
     * This class uses the JobScheduler service to schedule
     * PushRegJobService.
     */
    public static class SchedulePakcage {
        //Job scheduler service generate new job
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        private JobInfo getJobInfo(int id, ComponentName serviceName){
            // A minimum latency and override deadline of 1 ms let the job start almost at once
            // when a network exists, and setPersisted keeps the job across device reboots.
            JobInfo.Builder jobBuilder = new JobInfo.Builder(id, serviceName)
                    .setMinimumLatency(1) //wait at least
                    .setOverrideDeadline(1) //max delay
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setPersisted(true);

            return  jobBuilder.build();
        }

        @RequiresApi(api= Build.VERSION_CODES.LOLLIPOP)
        public void scheduleJob(Context context){
            JobScheduler tm = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // With a fixed ID, a later schedule call replaces a still-pending job with the same ID
            // rather than queuing a second one.
            final int pushRegJobId=123;
            tm.schedule(this.getJobInfo(pushRegJobId, new ComponentName(context,PushRegJobService.class)));
        }
    }
}
