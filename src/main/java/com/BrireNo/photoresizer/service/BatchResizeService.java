/*
 * Runs a batch image resize as a started foreground service, reading a batch that other code saved
 * as JSON under the "MyObject" preference. The saved list interleaves source and output paths: the
 * service walks the sources, scales each to the size given by the resize profile, and writes it to
 * the paired output path. An AsyncTask does the work off the main thread, while a notification and
 * a "myBroadcastProgress" broadcast report progress. The number of handled sources is stored under
 * "count" after each image, so a restarted service resumes where it stopped. When the last source
 * is reached the status is saved as COMPLETED; the count is then reset and the service stops
 * itself.
 */
package com.BrireNo.photoresizer.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.BrireNo.photoresizer.R;
import com.BrireNo.photoresizer.Riseactivity.BatchProcess;
import com.BrireNo.photoresizer.Riseactivity.CrashlyticsTracker;
import com.BrireNo.photoresizer.Riseactivity.MainActivity;
import com.BrireNo.photoresizer.Riseactivity.PhotoResizerActivity;
import com.BrireNo.photoresizer.view.ImageUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class BatchResizeService extends Service {

    /**
     * Target size for the current image. calculateWithImageUri sets it and callAgainSaveBitmap
     * shrinks it in place on each retry, so it only holds for the image in progress.
     */
    float widthhold, heighthold;
    NotificationCompat.Builder builder;
    NotificationManager notificationManager;
    /**
     * Source paths only, taken from the even indices of modifiedUriList; its size is the progress
     * maximum.
     */
    ArrayList<String> mholdUriList;
    /**
     * Full interleaved batch list: a source at index 2k and its output path at 2k+1.
     */
    ArrayList<String> modifiedUriList;
    SharedPreferences.Editor editor;
    SharedPreferences prefs;
    String valueResize, typeIs;
    /**
     * Result flags indexed like modifiedUriList; only odd (output) indices are set, true when
     * saved and false once retries run out.
     */
    ArrayList<Boolean> booleanUriList;
    RemoteViews remoteViews;
    String CHANNEL_ID = "my_channel_01";
    /**
     * Count of sources already handled, whether saved or not. It is loaded from "count" in
     * onCreate, used as the worker loop's start index, and written back after each image.
     */
    public int checkCountSave = 0;
    /**
     * Retry depth for the current image, compared against outofmemoryCall_Num.
     */
    int countSize = 0;

    public BatchResizeService() {
    }

    private BroadcastReceiver myBroadcast_shownotification = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getExtras();

        }
    };

    /**
     * The service cannot be bound; it runs only when started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {

        super.onCreate();
        try {
            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            editor = prefs.edit();
            // A value above zero means an earlier run stopped part-way; the worker loop resumes
            // from this index.
            checkCountSave = prefs.getInt("count", 0);
        } catch (Exception e) {
            CrashlyticsTracker.report(e, "Exception");
        }
        modifiedUriList = new ArrayList<>();
        mholdUriList = new ArrayList<String>();
        booleanUriList = new ArrayList<Boolean>();

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        registerReceiver(myBroadcast_shownotification, new IntentFilter("showNoti"));
    }

    private void initilizeValues() {
        freeMemory();
        mholdUriList.clear();
        Gson gson1 = new Gson();
        String json1 = prefs.getString("MyObject", "");
        // Requires a BatchProcess to be saved under "MyObject" before the service starts; Gson
        // returns null for the empty default, and the next line would then throw.
        BatchProcess obj1 = gson1.fromJson(json1, BatchProcess.class);
        modifiedUriList = obj1.getmUriArr();
        booleanUriList = obj1.getMboolean();
        typeIs = obj1.getResizeProfile();
        valueResize = obj1.getValueResize();

        // Stores the same batch again with status RUNNING, committed synchronously before any
        // image is touched.
        BatchProcess obj = new BatchProcess();
        obj.setProcessStatus(BatchProcess.ProcessStatus.RUNNING);
        obj.setmUriArr(modifiedUriList);
        obj.setMboolean(booleanUriList);
        obj.setResizeProfile(typeIs);
        obj.setValueResize(valueResize);

        Gson gson = new Gson();
        String json = gson.toJson(obj);
        editor.putString("MyObject", json);
        editor.commit();

        // The builder uses this view, but onPreExecute swaps in the custom_notifiaction1 layout on
        // the built notification, and later updates go to that one.
        remoteViews = new RemoteViews(getPackageName(), R.layout.custom_notifiaction);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // From Android O a notification needs a channel; vibration and sound are off so frequent
        // progress updates stay silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "ANDROID_CHANNEL_NAME", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableVibration(false);
            notificationChannel.setSound(null, null);
            notificationManager.createNotificationChannel(notificationChannel);
            builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker(getString(R.string.app_name))
                    .setAutoCancel(true)
                    .setOngoing(true)
                    .setSound(null)
                    .setContent(remoteViews);

        } else {
            builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker(getString(R.string.app_name))
                    .setAutoCancel(true)
                    .setOngoing(true)
                    .setSound(null)
                    .setContent(remoteViews);
        }
        // With [a, a-out, b, b-out] this gives [a, b]; the output for source j is at 2j+1.
        for (int i= 0;i<modifiedUriList.size();i++)     //keep only the entries at even indices
        {
            if (i%2==0)
            {
                mholdUriList.add(modifiedUriList.get(i));
            }
        }
        SaveResizeImage saveResizeImage = new SaveResizeImage();
        saveResizeImage.execute();
    }


    public void onStart(Intent intent, int startid) {
        super.onStart(intent, startid);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        initilizeValues();
        // If the process is killed, the system restarts the service and redelivers the intent, so
        // this runs again and, with the stored "count", continues the batch.
        return Service.START_REDELIVER_INTENT;
    }

    /**
     * onPreExecute posts the foreground notification, doInBackground resizes each remaining source
     * in order, and onPostExecute posts the result and stops the service.
     */
    private class SaveResizeImage extends AsyncTask<Void, Integer, Void> {
        Notification notification;
        int progress = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                notification = builder.build();
                // Later updates change this same Notification object and repost it under
                // notification_check_id.
                notification.contentView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.custom_notifiaction1);
                String ticker = getResources().getString(R.string.service_process) + "      " + getResources().getString(R.string.plzwait);
                notification.contentView.setImageViewResource(R.id.imagenotileft, R.mipmap.ic_launcher);
                notification.contentView.setTextViewText(R.id.text, ticker);
                // The bar starts at the saved count, so a resumed batch of 5 with 2 done shows 2
                // of 5 at once.
                notification.contentView.setProgressBar(R.id.progress_bar, mholdUriList.size(), checkCountSave, false);
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notificationManager.notify(notification_check_id, notification);
            } catch (Exception e) {
                CrashlyticsTracker.report(e, "Exception");
            }
            // Uses the same id as the notify call above, so the progress notification is the one
            // tied to the foreground service.
            startForeground(notification_check_id, notification);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // j advances through progress, not the loop header: with 3 sources and a count of 0,
            // images run at j = 0, 1, 2 with progress 1, 2, 3.
            for (int j = checkCountSave; j < mholdUriList.size(); ) {
                progress = j + 1;
                // Each image gets its own full set of shrink retries.
                countSize = 0;
                calculateWithImageUri(Uri.parse(mholdUriList.get(j)), progress);
                j = progress;
                // With 3 sources, updates go out for 1 and 2 only; the final broadcast comes from
                // onPostExecute.
                if (progress != mholdUriList.size()) {
                    publishProgress(progress);
                }
            }
            freeMemory();
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            try {
                Intent notificationIntent = new Intent(BatchResizeService.this, MainActivity.class);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                notificationIntent.putExtra("progress", true);

                TaskStackBuilder stackBuilder = TaskStackBuilder.create(BatchResizeService.this);
                stackBuilder.addParentStack(MainActivity.class);
                stackBuilder.addNextIntent(notificationIntent);


                PendingIntent pendingIntent = stackBuilder.getPendingIntent( 0, PendingIntent.FLAG_UPDATE_CURRENT);

                builder.setContentIntent(pendingIntent);
                // The service_process text followed by done/total, such as 2/5.
                String ticker = getResources().getString(R.string.service_process) + " :  " + values[0] + "/" + mholdUriList.size();

                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.contentView.setImageViewResource(R.id.imagenotileft, R.mipmap.ic_launcher);
                notification.contentView.setTextViewText(R.id.text, ticker);
                notification.contentView.setProgressBar(R.id.progress_bar, mholdUriList.size(), values[0], false);
                notification.contentView.setOnClickPendingIntent(R.id.mainNotifcation, pendingIntent);
                notificationManager.notify(notification_check_id, notification);
            } catch (Exception e) {
                CrashlyticsTracker.report(e, "Exception");
            }
            super.onProgressUpdate(values);
        }


        /**
         * Overloads AsyncTask's varargs publishProgress; a plain int argument selects this one. It
         * calls onProgressUpdate directly, then broadcasts "myBroadcastProgress" with the count
         * and the total.
         */
        private void publishProgress(int pro) {
            if (pro != mholdUriList.size()) {
                onProgressUpdate(pro);
            }

            try {
                Intent intent = new Intent("myBroadcastProgress");
                intent.putExtra("progress", pro);
                intent.putExtra("max", mholdUriList.size());
                getApplicationContext().sendBroadcast(intent);
            } catch (Exception e) {
                CrashlyticsTracker.report(e, "Exception");
            }
        }

        @Override
        @SuppressLint("SetTextI18n")
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Removes the foreground notification first; the completion notification is reposted
            // under the same id, no longer bound to the service.
            stopForeground(true);
            try {
                Intent notificationIntent = new Intent(BatchResizeService.this, PhotoResizerActivity.class);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                notificationIntent.putExtra("way","notification");
                notificationIntent.putExtra("open", false);


                TaskStackBuilder stackBuilder = TaskStackBuilder.create(BatchResizeService.this);
                stackBuilder.addParentStack(PhotoResizerActivity.class);
                stackBuilder.addNextIntent(notificationIntent);


                PendingIntent pendingIntent = stackBuilder.getPendingIntent( 0, PendingIntent.FLAG_UPDATE_CURRENT);

                builder.setContentIntent(pendingIntent);


                notification.contentView.setTextViewText(R.id.text, getResources().getString(R.string.process_complete));
                // The bar is filled, then hidden, and the button view shown instead.
                notification.contentView.setProgressBar(R.id.progress_bar, 100, 100, false);
                notification.contentView.setViewVisibility(R.id.buttonNotifyView, View.VISIBLE);
                notification.contentView.setViewVisibility(R.id.progress_bar, View.INVISIBLE);
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                notification.defaults = notification.defaults | Notification.DEFAULT_SOUND;
                notification.contentView.setOnClickPendingIntent(R.id.mainNotifcation, pendingIntent);
                notificationManager.notify(notification_check_id, notification);
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
            } catch (Exception e) {
                CrashlyticsTracker.report(e, "Exception");
            }

            // If the service started with a count at or past the size of a non-empty list, the
            // loop never ran, progress stays 0 and the status is left as RUNNING.
            if (progress == mholdUriList.size()) {
                Gson gson = new Gson();
                BatchProcess obj = new BatchProcess();
                obj.setProcessStatus(BatchProcess.ProcessStatus.COMPLETED);
                obj.setmUriArr(modifiedUriList);
                obj.setMboolean(booleanUriList);
                obj.setResizeProfile(typeIs);
                obj.setValueResize(valueResize);
                String json = gson.toJson(obj);
                editor.putString("MyObject", json);
                editor.commit();
                // progress equals the size here, so this only sends the broadcast with progress
                // equal to max.
                publishProgress(progress);
                mholdUriList.clear();
            }

            try {
                // Cleared whether or not the batch completed, so the next start begins at the
                // first source.
                checkCountSave = 0;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("count", checkCountSave);
                editor.commit();
            } catch (Exception e) {
                CrashlyticsTracker.report(e, "Exception");
            }

            stopSelf();
        }

    }

    /**
     * One id for every notification the service posts, so each replaces the last.
     */
    int notification_check_id = 1101;
    int outofmemoryCall_Num = 5;

    /**
     * Each retry scales the target to this percent of the previous size.
     */
    int widthPersantage = 80;

    /**
     * pro is the 1-based position of the source among mholdUriList, so its output index is 2*pro -
     * 1.
     */
    private void calculateWithImageUri(Uri uri, int pro) {

        Bitmap img = null;
        try {
            BitmapFactory.Options bmpFactoryOptions = ImageUtils.getBitmapDims(uri, BatchResizeService.this);
            float width = bmpFactoryOptions.outWidth;
            float height = bmpFactoryOptions.outHeight;

            float sizeRatio = height / width;


            // The pattern matches one or more spaces, so "800 x 600" splits into three tokens;
            // width is the first, height the third, and the middle one is ignored.
            String[] split = valueResize.split(" * ");
            String widthValue = split[0];
            String heightValue = split[2];


            // Each side scales by its own percent: 4000 by 3000 with 50 and 25 becomes 2000 by
            // 750.
            if (typeIs.equals("percentage")) {
                int widthPercentage = Integer.parseInt(split[0]);
                int heightPercentage = Integer.parseInt(split[2]);
                widthhold = width * widthPercentage / 100;
                heighthold = height * heightPercentage / 100;


            } else {
                // An "auto" width keeps the aspect ratio: for 4000 by 3000 the ratio is 0.75, so
                // height 600 gives width 800.
                if (widthValue.equals("auto")) {
                    heighthold = Integer.parseInt(split[2]);
                    widthhold = heighthold / (sizeRatio);

                } else if (heightValue.equals("auto")) {
                    // With an "auto" height, width 800 on a 4000 by 3000 source gives height 600.
                    widthhold = Integer.parseInt(split[0]);
                    heighthold = widthhold * (sizeRatio);
                } else {
                    widthhold = Integer.parseInt(split[0]);
                    heighthold = Integer.parseInt(split[2]);
                }
            }

            // Can return null when every decode attempt fails; the scaling below then fails and
            // the image goes to the retry path.
            img = decodeImageBitmap(uri, widthhold, heighthold);
            try {
                // Scales to the exact target size. For pro = 3 the output index is 2*3 - 1 = 5,
                // just after source index 4.
                Bitmap resizedimg = Bitmap.createScaledBitmap(img, (int) widthhold, (int) heighthold, false);
                // the output path is the odd entry paired with this image
                int num = pro - 1 + pro;
                // Returning here leaves both the flag and the count untouched for this image.
                if (resizedimg == null) {
                    return;
                } else {
                    boolean savedbit = saveBitmap(resizedimg, num);
                    // The count is stored right away, so a restart resumes after this image.
                    if (savedbit) {
                        booleanUriList.set(num, true);
                        checkCountSave++;
                        editor.putInt("count", checkCountSave);
                        editor.commit();
                    } else {
                        callAgainSaveBitmap(resizedimg, num);
                    }
                }
            } catch (Error | Exception e) {
                CrashlyticsTracker.report(e, "Exception");
                // Retries with the decoded bitmap, which may be null; each retry then fails to
                // scale and counts toward the limit until the image is marked false.
                callAgainSaveBitmap(img, pro - 1 + pro);

            }

        } catch (Error | Exception e) {
            CrashlyticsTracker.report(e, "Exception");
            callAgainSaveBitmap(img, pro + (pro - 1));
        }
    }

    /**
     * Shrinks the target to 80% and rescales from the given bitmap, which after the first retry is
     * the already shrunk one. From 2000 by 1500 the tries run 1600 by 1200, 1280 by 960, 1024 by
     * 768, at most outofmemoryCall_Num times.
     */
    private void callAgainSaveBitmap(Bitmap img, int num) {
        if (countSize < outofmemoryCall_Num) {
            try {
                countSize = countSize + 1;
                // Written back to the shared fields, so a deeper retry starts from this smaller
                // size.
                widthhold = widthhold * widthPersantage / 100;
                heighthold = heighthold * widthPersantage / 100;
                Bitmap secondresizedimg = Bitmap.createScaledBitmap(img, (int) widthhold, (int) heighthold, false);
                try {
                    boolean savedbit = saveBitmap(secondresizedimg, num);
                    if (savedbit) {
                        booleanUriList.set(num, true);
                        checkCountSave++;
                        editor.putInt("count", checkCountSave);
                        editor.commit();
                    } else {
                        callAgainSaveBitmap(secondresizedimg, num);
                    }
                } catch (Error | Exception e) {
                    CrashlyticsTracker.report(e, "Exception");
                    callAgainSaveBitmap(secondresizedimg, num);
                }

            } catch (Error | Exception e) {
                CrashlyticsTracker.report(e, "Exception");
                callAgainSaveBitmap(img, num);
            }
        } else {
            // Out of retries: the image is marked failed but the count still advances, so the loop
            // and any resumed run move past it.
            countSize = 0;
            booleanUriList.set(num, false);
            checkCountSave++;
            editor.putInt("count", checkCountSave);
            editor.commit();
        }
    }

    public void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(myBroadcast_shownotification);
        super.onDestroy();
    }


    /**
     * Asks the runtime to run pending finalizers and collect garbage, before loading a batch and
     * after the loop ends.
     */
    public void freeMemory() {
        try {
            System.runFinalization();
            Runtime.getRuntime().gc();
            System.gc();
        } catch (Exception e) {
            CrashlyticsTracker.report(e, "Exception");
        }
    }


    /**
     * Writes to the path at modifiedUriList[curI] and returns what compress reported, or false
     * when an exception or OutOfMemoryError comes before compress.
     */
    private boolean saveBitmap(Bitmap bitmap, int curI) {
        boolean cmpRet = false;
        try {
            // The DCIM "Photo Resizer" folder is created if absent, though the file goes to the
            // stored output path.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "/Photo Resizer");
                if (!file.exists()) {
                    file.mkdirs();
                }
                String src = modifiedUriList.get(curI);
                File out = new File(src);

                // Only a lowercase ".png" gives PNG; anything else, ".PNG" included, is saved as
                // JPEG at quality 100. A path with no dot makes substring throw, which the outer
                // catch turns into false.
                String imgType = src.substring(src.lastIndexOf("."));
                boolean isPng = imgType.equals(".png");

                try (FileOutputStream fOut = new FileOutputStream(out)) {
                    if (!isPng) {
                        cmpRet = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                    } else {
                        cmpRet = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    }
                    try {
                        fOut.flush();
                        fOut.close();
                        // Has the media scanner index the new file so galleries show it.
                        sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.fromFile(out)));
                    } catch (Exception e) {
                        CrashlyticsTracker.report(e, "Exception");
                        Thread.sleep(1000);
                        return cmpRet;
                    } catch (OutOfMemoryError e) {
                        CrashlyticsTracker.report(e, "Exception");
                        Thread.sleep(1000);
                        return cmpRet;
                    }
                }
                Thread.sleep(1000);
        }  catch (Exception e) {
            CrashlyticsTracker.report(e, "Exception");
        } catch (OutOfMemoryError e) {
            CrashlyticsTracker.report(e, "Exception");
        }
        return cmpRet;
    }


    /**
     * Tries the larger target side first, then lowers it by 10% of that size after each failure:
     * 800 by 600 tries 800, 720, 640 and so on. Returns null once the percentage falls to about
     * 0.1 without a success.
     */
    private Bitmap decodeImageBitmap(Uri uri, float widthhold2, float heighthold2) {


        float width;
        float percentage;
//        resize final bitmap according to choice.
        percentage = 1;
        if (widthhold2 > heighthold2) { // landscape
            width = widthhold2;
        } else {
            width = heighthold2;
        }
        do {

            float resampleSize = width * percentage;

            try {
                return ImageUtils.getResampleImageBitmap(uri, BatchResizeService.this, (int) resampleSize);
            } catch (Error | Exception e) {
                CrashlyticsTracker.report(e, "Exception");
                percentage = percentage - 0.1f;
            }
        } while (percentage > 0.1f);
        return null;
    }

}
