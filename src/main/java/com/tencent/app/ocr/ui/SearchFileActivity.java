/*
 * Lists the device's PDF files from the media store across tabbed pages and, on a tap, either
 * compresses the chosen PDF or converts it to a Word document, as picked by the "type" extra the
 * screen was started with. onCreate builds one page per tab title, asks for storage permission and
 * listens for finished media scans. Both the permission answer and each scan call loadFiles, which
 * queries once and hands every page its filtered list through setFiles. Each page's adapter reads
 * that page's current list and, once the membership or trial check passes, runs the job on an I/O
 * thread and offers to open or share the result. Jobs are tracked per page and stopped when that
 * page is destroyed.
 */
package com.tencent.app.ocr.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.tencent.app.ocr.R;

import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import lib.loading.view.LoadingDialog;
import lib.ocr.app.core.util.AppSettings;
import lib.ocr.app.core.util.FileUtils;
import lib.ocr.app.core.util.PdfCompressor;
import lib.ocr.app.core.util.PdfToWordConverter;
import lib.ocr.app.core.widget.UnlockDialog;
import lib.sheet.view.ActionSheet;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchFileActivity extends AppCompatActivity
{

    public final RxPermissions permissionHelper = new RxPermissions(this);

    public TextView titleView;

    /**
     * Passed as the selection arguments of the media query, whose selection has a single
     * placeholder, so it must keep exactly one entry.
     */
    public final String[] mimeTypes = {"application/pdf"};

    public String[] tabTitles;

    /**
     * One page per tab title, in tab order; loadFiles picks each page's filter by its index in
     * this list, and the pager adapter swaps restored pages in so the list tracks the pages
     * actually shown.
     */
    public final List<MyFragment> fragments = new ArrayList<>();

    /**
     * Read from the "type" extra; "compress" and "pdf_to_word" set the title, and every page
     * receives the value as its own argument.
     */
    public String fileType;

    /**
     * Re-runs the whole query after a scan so newly indexed PDFs appear; registered in onCreate
     * and unregistered in onDestroy.
     */
    public final BroadcastReceiver scanFinishedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            loadFiles(mimeTypes);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(true).init();

        fileType = getIntent().getStringExtra("type");

        setContentView(R.layout.activity_search_file);

        findViewById(R.id.back).setOnClickListener(this::onBackClick);

        titleView = findViewById(R.id.title);

        // A type other than the two cases leaves the layout's own title text in place.
        switch (fileType)
        {
            case "compress":
                titleView.setText(R.string.search_pdf_compress);
                break;
            case "pdf_to_word":
                titleView.setText(R.string.search_pdftoword);
                break;
        }

        TabLayout tabLayout = findViewById(R.id.tab);
        tabTitles = getResources().getStringArray(R.array.search_tabs);
        // The tab count comes from the string array, so adding a title adds a page; loadFiles
        // filters only indices 1 to 3 and gives every other index the full list.
        for (int i = 0; i < tabTitles.length; i++)
        {
            tabLayout.addTab(tabLayout.newTab().setText(tabTitles[i]));
            MyFragment fragment = MyFragment.newInstance();
            Bundle bundle = new Bundle();
            // The type travels in the page's arguments, which the fragment manager keeps when it
            // recreates the page, rather than in a field set from outside.
            bundle.putString("type", fileType);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
        ViewPager viewPager = findViewById(R.id.viewPager);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed;
        // neighbouring pages stay started but not resumed.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        {
            @Override
            public int getCount()
            {
                return fragments.size();
            }

            @NonNull
            @Override
            public Fragment getItem(int position)
            {
                return fragments.get(position);
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position)
            {
                // After a recreation the fragment manager hands back the page it restored instead
                // of calling getItem; that page takes the prebuilt one's place and list.
                MyFragment fragment = (MyFragment) super.instantiateItem(container, position);
                // Because the list entry now points at the page on screen, later loadFiles calls
                // update what the user sees rather than a detached instance.
                fragment.setFiles(fragments.set(position, fragment).files);
                return fragment;
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position)
            {
                return tabTitles[position];
            }
        });

        // Links tab taps with page swipes; setupWithViewPager rebuilds the tabs from the adapter,
        // taking their labels from getPageTitle, so the tabs added in the loop above are replaced
        // by equivalent ones.
        tabLayout.setupWithViewPager(viewPager);

        // The files are listed once the request is answered, whatever the answer; a denied result
        // also shows a toast.
        permissionHelper.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(this::onPermissionResult);

        // The scanner's broadcast carries the scanned volume as a file: URI.
        IntentFilter scanFinished = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        scanFinished.addDataScheme("file");
        registerReceiver(scanFinishedReceiver, scanFinished);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Pairs with the registration in onCreate; a receiver left registered past onDestroy would
        // keep the destroyed activity alive.
        unregisterReceiver(scanFinishedReceiver);
    }

    private void onBackClick(View view)
    {
        finish();
    }

    private void onPermissionResult(Boolean granted) throws Throwable
    {
        if (!granted)
        {
            Toast.makeText(this, R.string.tip_no_permission, Toast.LENGTH_SHORT).show();
        }
        loadFiles(mimeTypes);
    }

    /**
     * Runs synchronously on the calling thread, and every call rebuilds each page's list from a
     * fresh query rather than merging with the previous one.
     */
    public void loadFiles(String[] fileTypes)
    {
        final List<String> files = new ArrayList<>();
        Uri contentUri = MediaStore.Files.getContentUri("external");
        String[] projection = new String[]{MediaStore.Files.FileColumns.DATA};
        // The single "?" is bound from fileTypes, so only rows whose MIME type equals that one
        // entry match; no sort order is passed, so rows come in whatever order the provider
        // returns.
        Cursor cursor = getContentResolver().query(contentUri, projection, "mime_type = ? ", fileTypes, null);
        // A null cursor leaves files empty, and the page loop below still runs, so every page is
        // cleared.
        if (cursor != null)
        {
            long start = System.currentTimeMillis();
            // Walks from the last row back to the first, so pages list the provider's rows in
            // reverse; with no rows moveToLast returns false and nothing is added.
            if (cursor.moveToLast())
            {
                do
                {
                    String path = cursor.getString(0);
                    Log.d("search", path);
                    files.add(path);
                }
                while (cursor.moveToPrevious());
            }
            long end = System.currentTimeMillis();
            Log.d("search", (end - start) + ",file count=" + files.size());
            cursor.close();
        }

        // 第 0 页显示全部文件，其余页按路径过滤
        for (int i = 0; i < fragments.size(); i++)
        {
            MyFragment myFragment = fragments.get(i);
            List<String> filter = new ArrayList<>();
            // Index 1 keeps paths containing the first package-name string, index 2 those
            // containing the second, and index 3 those containing neither; a path under the first
            // package's folder therefore shows on pages 0 and 1 only. Matching is a plain
            // substring test anywhere in the path.
            switch (i)
            {
                case 1:
                    for (String path : files)
                    {
                        if (path.contains("com.tencent.mm"))
                        {
                            filter.add(path);
                        }
                    }
                    break;
                case 2:
                    for (String path : files)
                    {
                        if (path.contains("com.tencent.mobileqq"))
                        {
                            filter.add(path);
                        }
                    }
                    break;
                case 3:
                    for (String path : files)
                    {
                        if (!path.contains("com.tencent.mm") && !path.contains("com.tencent.mobileqq"))
                        {
                            filter.add(path);
                        }
                    }
                    break;
                default:
                    // Page 0 and any index past 3 share the unfiltered list object itself;
                    // continue skips the setFiles below so the empty filter list is not used.
                    myFragment.setFiles(files);
                    continue;
            }
            myFragment.setFiles(filter);
        }
    }

    public static class MyFragment extends Fragment
    {

        /**
         * Starts empty so the adapter can count rows before the first loadFiles; setFiles replaces
         * this reference rather than copying into it.
         */
        public List<String> files = new ArrayList<>();

        /**
         * Null until onCreateView runs; setFiles relies on that to skip the refresh while the page
         * has no view.
         */
        public FileAdapter adapter;

        public String fileType;

        /**
         * The running compressions and conversions, stopped when the page is destroyed, so that
         * none reports back to a page that is gone.
         */
        private final CompositeDisposable disposables = new CompositeDisposable();

        public static MyFragment newInstance()
        {
            return new MyFragment();
        }

        /**
         * The adapter reads this field on every call, so swapping the reference is enough; a page
         * with a view redraws all rows at once, and a page without one picks up the list when its
         * adapter is created.
         */
        public void setFiles(List<String> files)
        {
            this.files = files;
            if (adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);

            // Read here so a page recreated by the fragment manager gets the same type back from
            // its saved arguments.
            fileType = getArguments().getString("type");
        }

        @Override
        public void onDestroy()
        {
            super.onDestroy();
            disposables.dispose();
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
        {
            View view = inflater.inflate(R.layout.fragment_search_file, container, false);
            RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            // A new adapter per view; assigning the field here is what lets later setFiles calls
            // refresh the visible list.
            recyclerView.setAdapter(adapter = new FileAdapter());

            return view;
        }

        public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder>
        {

            /**
             * Formats each file's last-modified time as year-month-day in the device's default
             * time zone.
             */
            public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

            public ActionSheet dialog;

            @Override
            public int getItemCount()
            {
                return files.size();
            }

            @Override
            public void onBindViewHolder(@NonNull FileViewHolder holder, int position)
            {
                // The File is built from the path only to read name, size and date; for a path
                // that no longer exists, length and lastModified both return 0.
                File file = new File(files.get(position));
                holder.nameView.setText(file.getName());
                String size = "";
                // Integer division picks the unit: a file of at least 1,048,576 bytes is shown in
                // MB, smaller ones in KB. For example 1,572,864 bytes gives 1 here and prints
                // 1.50MB, while 512,000 bytes gives 0 and prints 500.00KB.
                if (file.length() / (1024 * 1024) > 0)
                {
                    size = String.format("%.2f", file.length() / (1024.0f * 1024)) + "MB";
                }
                else
                {
                    size = String.format("%.2f", file.length() / 1024.0f) + "KB";
                }
                holder.sizeView.setText(size);
                holder.dateView.setText(dateFormat.format(new Date(file.lastModified())));

                // The listener captures the position at bind time; notifyDataSetChanged in
                // setFiles rebinds all rows, so after a reload the position refers to the current
                // list.
                holder.itemView.setOnClickListener(v -> onItemClicked(position, v));
            }

            @NonNull
            @Override
            public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
            {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_file, parent, false);
                return new FileViewHolder(view);
            }

            private void onItemClicked(int position, View v)
            {
                // A member or an enabled trial runs the job directly; the trial flag is cleared
                // before the job starts, so an enabled trial covers a single tap.
                if (AppSettings.isVip() || AppSettings.isTrialEnabled())
                {
                    AppSettings.setTrialEnabled(false);
                    // Only "pdf_to_word" converts; every other type, including "compress",
                    // compresses.
                    if (fileType.equals("pdf_to_word"))
                    {
                        convertToWord(files.get(position));
                    }
                    else
                    {
                        compressPdf(files.get(position));
                    }
                }
                else
                {
                    // The unlock dialog is offered only when the running app's package name equals
                    // this string; in every other case a toast is shown and OpenVipActivity is
                    // started.
                    if ("com.shitong.app.ocr".equals(getContext().getPackageName()))
                    {
                        UnlockDialog tipDialog = new UnlockDialog(getContext());
                        tipDialog.setActivity(getActivity());
                        // The listener keeps the tapped position and runs the job through openItem
                        // when the dialog reports an unlock.
                        tipDialog.setOnUnlockListener(() -> {
                            openItem(position);
                        });
                        tipDialog.show();
                    }
                    else
                    {
                        Toast.makeText(getContext(), R.string.open_vip_tip, Toast.LENGTH_SHORT).show();
                        OpenVipActivity.start(getContext());
                    }
                }
            }

            private void openItem(int position)
            {
                // Same dispatch as the allowed path in onItemClicked, but reached only from the
                // unlock dialog, and it leaves the trial flag untouched.
                if (fileType.equals("pdf_to_word"))
                {
                    convertToWord(files.get(position));
                }
                else
                {
                    compressPdf(files.get(position));
                }
            }

            public class FileViewHolder extends RecyclerView.ViewHolder
            {

                public TextView nameView;

                public TextView sizeView;

                public TextView dateView;

                public FileViewHolder(@NonNull View itemView)
                {
                    super(itemView);
                    nameView = itemView.findViewById(R.id.name);
                    sizeView = itemView.findViewById(R.id.size);
                    dateView = itemView.findViewById(R.id.date);
                }
            }

            /**
             * Shows a loading dialog, then names and compresses the output on an I/O thread; the
             * target or any thrown exception is delivered to the main thread, where one of the two
             * handlers dismisses the dialog.
             */
            public final void compressPdf(String file)
            {
                LoadingDialog loading = new LoadingDialog(getContext());
                loading.showLoading();
                // Adding the subscription to the page's disposables lets onDestroy cut off the
                // callbacks, so they do not run after the page is gone.
                disposables.add(Observable.<File>create(emitter -> {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                    File f = new File(file);
                    // Drops the text from the last dot onward, so report.v2.pdf gives report.v2; a
                    // name with no dot makes substring throw, which create passes on as an error,
                    // ending in the failure toast.
                    String fileName = f.getName().substring(0, f.getName().lastIndexOf("."));
                    // The 14-digit timestamp between the base name and the extension makes runs in
                    // different seconds write to different files.
                    File target = new File(AppSettings.getOutputDir(), fileName + dateFormat.format(new Date()) + ".pdf");
                    PdfCompressor compressor = new PdfCompressor(file, target.getPath(), 60);
                    compressor.compress();
                    emitter.onNext(target);
                })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(target -> onCompressSuccess(loading, target), throwable -> onCompressFailed(loading, throwable)));
            }

            private void onCompressFailed(LoadingDialog loading, Throwable throwable) throws Throwable
            {
                throwable.printStackTrace();
                loading.dismissLoading();
                Toast.makeText(getContext(), R.string.search_pdf_compress_fail, Toast.LENGTH_SHORT).show();
            }

            private void onCompressSuccess(LoadingDialog loading, File target) throws Throwable
            {
                loading.dismissLoading();
                Toast.makeText(getContext(), R.string.search_pdf_compress_success, Toast.LENGTH_SHORT).show();
                showPdfDialog(target);
            }

            public final void convertToWord(String file)
            {
                LoadingDialog loading = new LoadingDialog(getContext());
                loading.showLoading();
                disposables.add(Observable.<File>create(emitter -> {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                    File f = new File(file);
                    String fileName = f.getName().substring(0, f.getName().lastIndexOf("."));
                    File target = new File(AppSettings.getOutputDir(), fileName + dateFormat.format(new Date()) + ".docx");
                    // An empty file is created at the target first when none exists; createNewFile
                    // throws an IOException if the output directory is missing, and that error
                    // reaches onConvertFailed.
                    if (!target.exists())
                    {
                        target.createNewFile();
                    }
                    PdfToWordConverter.convert(file, target.getAbsolutePath());
                    emitter.onNext(target);
                })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io()).subscribe(target -> onConvertSuccess(loading, target), throwable -> onConvertFailed(loading, throwable)));
            }

            private void onConvertSuccess(LoadingDialog loading, File target) throws Throwable
            {
                loading.dismissLoading();
                Toast.makeText(getContext(), R.string.search_pdftoword_success, Toast.LENGTH_SHORT).show();
                showWordDialog(target);
            }

            private void onConvertFailed(LoadingDialog loading, Throwable throwable) throws Throwable
            {
                throwable.printStackTrace();
                loading.dismissLoading();
                Toast.makeText(getContext(), R.string.search_pdftoword_fail, Toast.LENGTH_SHORT).show();
            }

            /**
             * Stores the sheet in the shared dialog field so the item handlers can dismiss it;
             * each call replaces the field, so only the latest sheet can be dismissed by them.
             */
            public final void showPdfDialog(File file)
            {
                ActionSheet.Builder builder = new ActionSheet.Builder(getContext());
                builder.addItem(getString(R.string.search_pdf_open), v -> openPdf(file, v));
                builder.addItem(getString(R.string.search_pdf_share), v -> sharePdf(file, v));
                builder.setCancelText(getString(android.R.string.cancel));
                dialog = builder.create();
                dialog.show();
            }

            public final void showWordDialog(File file)
            {
                ActionSheet.Builder builder = new ActionSheet.Builder(getContext());
                builder.addItem(getString(R.string.search_word_open), v -> openWord(file, v));
                builder.addItem(getString(R.string.search_word_share), v -> shareWord(file, v));
                builder.setCancelText(getString(android.R.string.cancel));
                dialog = builder.create();
                dialog.show();
            }

            private void openPdf(File file, View view)
            {
                dialog.dismiss();
                FileUtils.openFile(getContext(), file, "application/pdf");
            }

            private void sharePdf(File file, View view)
            {
                dialog.dismiss();
                FileUtils.shareFile(getContext(), file, "application/pdf");
            }

            private void openWord(File file, View view)
            {
                dialog.dismiss();
                FileUtils.openFile(getContext(), file, "application/msword");
            }

            private void shareWord(File file, View view)
            {
                dialog.dismiss();
                FileUtils.shareFile(getContext(), file, "application/msword");
            }
        }
    }
}
