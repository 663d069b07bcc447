/*
 * Lists installed apps as cards in a RecyclerView and runs per-app actions chosen from a dialog:
 * extract the APK, launch the app, open its settings page, share its APK or uninstall it. Each
 * card's menu icon opens a single-choice dialog; ChoiceListener records the picked index in the
 * shared choice field, and PositiveClickListener reads that index and resets it. Tapping the card
 * itself skips the dialog and starts extraction. Extraction runs in ExtractTask, which shows a
 * blocking progress dialog, extracts the APK in the background, and reports the resulting path or
 * error. After sharing or extracting, the host MainActivity is asked to show an interstitial ad.
 */
package com.dalrirex.lucky.luckypatcher;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class AppAdapter extends RecyclerView.Adapter<AppAdapter.DataObjectHolder> {
    /**
     * The list passed in is stored without copying, so the caller and this adapter see the same
     * list, and positions index straight into it.
     */
    private ArrayList<AppDetail> mAppDetails;
    /**
     * Must be a MainActivity, because shareDialog and ExtractTask.onPostExecute cast it to call
     * showAdd; it also supplies the resources, the PackageManager and the dialog context.
     */
    private Context mContext;


    public AppAdapter(Context mContext, ArrayList<AppDetail> mAppDetails) {
        this.mContext = mContext;
        this.mAppDetails = mAppDetails;
    }

    /**
     * Looks up each row's child views once when the row is inflated, so binding only sets their
     * values.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder {
        TextView appName;
        TextView appPackage;
        ImageView appIcon;
        ImageView menuIcon;
        TextView installDateTv;
        TextView updateDateTv;
        TextView apkSizeTv;
        CardView itemClick;


        public DataObjectHolder(View itemView) {
            super(itemView);

            appIcon = itemView.findViewById(R.id.androidIcon);
            appName = itemView.findViewById(R.id.androidName);
            appPackage = itemView.findViewById(R.id.androidPackage);
            menuIcon = itemView.findViewById(R.id.menuIcon);

            installDateTv = itemView.findViewById(R.id.installDateTv);
            updateDateTv = itemView.findViewById(R.id.updateDateTv);
            apkSizeTv = itemView.findViewById(R.id.apkSizeTv);
            itemClick = itemView.findViewById(R.id.itemClick);

        }
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item, parent, false);

        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, final int position) {

        // Every field is read again from the AppDetail at this position; the date and size strings
        // are joined to their localized labels with one space.
        holder.appName.setText(mAppDetails.get(position).getAppName());
        holder.appPackage.setText(mAppDetails.get(position).getPackageName());
        holder.appIcon.setImageDrawable(mAppDetails.get(position).getAppIcon());
        holder.installDateTv.setText(mContext.getResources().getString(R.string.installed_date) + " "
                + mAppDetails.get(position).getInstallDate());
        holder.updateDateTv.setText(mContext.getResources().getString(R.string.updated_date) + " "
                + mAppDetails.get(position).getUpdateDate());
        holder.apkSizeTv.setText(mContext.getResources().getString(R.string.app_size) + " "
                + mAppDetails.get(position).getAppSize());
        // Each listener keeps the position it was bound with, so a recycled row gets new listeners
        // on every bind.
        holder.menuIcon.setOnClickListener(new MenuClickListener(position));
        holder.itemClick.setOnClickListener(new ItemClickListener(position));


    }


    @Override
    public int getItemCount() {
        return mAppDetails.size();
    }


    /**
     * Builds and shows the per-app action dialog; the chosen index is only acted on when OK is
     * pressed.
     */
    void openDialog(int position) {
        final String[] items = mContext.getResources().getStringArray(R.array.dialog_strings);
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        alert.setTitle(R.string.app_name);
        // A checked index of -1 opens the dialog with nothing selected, which matches the reset
        // value of choice.
        alert.setSingleChoiceItems(items, -1, new ChoiceListener());
        // The position is fixed into this OK listener, while the selected index comes from the
        // adapter-wide choice field.
        alert.setPositiveButton(R.string.ok, new PositiveClickListener(position));
        alert.show();
    }

    /**
     * Index of the last selected dialog item, or -1 for none; it is written by ChoiceListener,
     * read by PositiveClickListener and set back to -1 after every OK press.
     */
    private int choice = -1;

    /**
     * Sends the app's installed APK file through the system chooser as a one-item
     * ACTION_SEND_MULTIPLE stream list with the APK MIME type.
     */
    public void shareDialog(int position) {
        try {
            ArrayList<Uri> uris = new ArrayList<Uri>();
            Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("application/vnd.android.package-archive");

            // Throws if the package cannot be found; the catch below then only logs it, so nothing
            // is shared and no ad is shown.
            ApplicationInfo app = mContext.getPackageManager().getApplicationInfo(mAppDetails.get(position).getPackageName(), 0);
            File file = new File(app.publicSourceDir);
            uris.add(Uri.fromFile(file));
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

            // A null chooser title leaves the system's default title in place.
            mContext.startActivity(Intent.createChooser(shareIntent, null));
            ((MainActivity) mContext).showAdd();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks up the package name at the given position and hands it to a new ExtractTask.
     */
    public void genrateApk(int position) {
        try {

            // Extraction runs in ExtractTask so file copying stays off the main thread.
            new ExtractTask(mAppDetails.get(position).getPackageName()).execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens the action dialog for the row it was bound to.
     */
    class MenuClickListener implements View.OnClickListener {
        final int position;

        MenuClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            openDialog(position);

        }

    }


    /**
     * Fires on every tap of a list item in the dialog, so only the last tap before OK counts.
     */
    class ChoiceListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            choice = which;
        }
    }

    class PositiveClickListener implements DialogInterface.OnClickListener {
        final int position;

        PositiveClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            // The indices follow the order of the dialog_strings array: 0 extract, 1 launch, 2 app
            // settings, 3 share, 4 uninstall, so reordering that array changes which action runs.
            if (choice == 0) {
                genrateApk(position);
            } else if (choice == 1) {
                try {
                    // getLaunchIntentForPackage returns null for a package with no launcher entry,
                    // and any exception from the launch becomes the unable_to_launch toast.
                    mContext.startActivity(mContext.getPackageManager().getLaunchIntentForPackage(mAppDetails.get(position).getPackageName()));
                } catch (Exception e) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.unable_to_launch)
                            , Toast.LENGTH_LONG).show();
                }
            } else if (choice == 2) {
                try {
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + mAppDetails.get(position).getPackageName()));
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // If the details screen for this package cannot be opened, the general app
                    // management list is opened.
                    mContext.startActivity(new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
                }

            } else if (choice == 3) {
                shareDialog(position);
            } else if (choice == 4) {
                Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
                intent.setData(Uri.parse("package:" + mAppDetails.get(position).getPackageName()));
                mContext.startActivity(intent);
            } else if (choice == -1) {
                // OK pressed with no item picked just closes the dialog.
                dialog.cancel();
            }

            // Resets the choice so the next dialog, which also opens with nothing checked, starts
            // in agreement with it.
            choice = -1;
        }

    }

    /**
     * Tapping the card starts extraction directly, without the action dialog.
     */
    class ItemClickListener implements View.OnClickListener {
        final int position;

        ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            genrateApk(position);
        }

    }

    /**
     * The path comes back through createdPath. doInBackground returns null, or, if extraction
     * throws, the failure message that the result dialog then shows in place of the path.
     */
    private class ExtractTask extends AsyncTask<String, Void, String> {
        /**
         * Created in onPreExecute and dismissed in onPostExecute; it is not cancelable, so the
         * user waits for the task to finish.
         */
        ProgressDialog progressDialog;
        String mPackage;
        /**
         * Written on the background thread and read in onPostExecute, which AsyncTask runs only
         * after doInBackground has returned.
         */
        String createdPath;

        ExtractTask(String packageName) {
            mPackage = packageName;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(mContext.getResources().getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                ApplicationInfo app = mContext.getPackageManager().getApplicationInfo(mPackage, 0);
                String appName = app.loadLabel(mContext.getPackageManager()).toString();
                // On success this holds the output path that the result dialog shows.
                createdPath = Extractor.extractWithoutRoot(app, appName);

            } catch (Exception e) {
                e.printStackTrace();
                // The returned message is non-null, which makes onPostExecute show it instead of
                // the path.
                return mContext.getResources().getString(R.string.extract_failed) + " " + e.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // When s is null the message reads the genrated_path label, a space, and createdPath.
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.app_name)
                    .setMessage(s != null ? s : mContext.getResources().getString(R.string.genrated_path)
                            + " " + createdPath)
                    .setPositiveButton(android.R.string.ok, new DismissListener())
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
            ((MainActivity) mContext).showAdd();
        }

        /**
         * Closes the result dialog when OK is pressed.
         */
        class DismissListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        }
    }

}
