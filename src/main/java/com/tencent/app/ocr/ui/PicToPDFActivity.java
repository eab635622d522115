/*
 * Collects pictures, lets the user reorder and delete them in a three-column grid, and merges them
 * into one PDF. onCreate asks for storage permission and, once it is granted, opens the picture
 * picker. onActivityResult appends the chosen paths to imagePaths and converts WebP images to JPEG
 * first. The adapter shows one cell per path plus a trailing "+" cell, and the ItemTouchHelper
 * reorders imagePaths during long-press drags. onOKClick checks for a membership or a free chance;
 * generatePdf then writes the file on an io thread, and showFileDialog offers to open or share it.
 */
package com.tencent.app.ocr.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.ocr.app.common.util.PictureEngine;
import com.tbruyelle.rxpermissions3.RxPermissions;
import com.tencent.app.ocr.R;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import lib.loading.view.LoadingDialog;
import lib.ocr.app.core.util.AppSettings;
import lib.ocr.app.core.util.FileUtils;
import lib.ocr.app.core.util.PdfMaker;
import lib.ocr.app.core.widget.UnlockDialog;
import lib.sheet.view.ActionSheet;

public class PicToPDFActivity extends AppCompatActivity {

  public final RxPermissions permissions = new RxPermissions(this);

  /**
   * Sets the page order of the PDF. The adapter and the drag callback both index into this list,
   * and position size() is reserved for the "+" cell.
   */
  public final List<String> imagePaths = new ArrayList<>();

  /**
   * The title view, which shows the picture count once pictures have been added.
   */
  public TextView countText;
  public PicAdapter adapter;

  /**
   * Kept so the open and share actions can dismiss the sheet that offered them.
   */
  public ActionSheet dialog;

  /**
   * The running PDF generation, stopped when the screen is destroyed, so that it shows no dialog on
   * a screen that is gone.
   */
  private final CompositeDisposable disposables = new CompositeDisposable();

  /**
   * Created in the constructor, so it exists before onCreate attaches it to the grid.
   */
  public final ItemTouchHelper itemTouchHelper;

  private void onBackClick(View v) {
    finish();
  }

  /**
   * Runs with the combined result for both storage permissions. A refusal only shows a toast, and
   * the picker is not opened.
   */
  private void onPermissionResult(Boolean granted) throws Throwable {
    if (granted) {
      startPictureSelector();
    } else {
      Toast.makeText(this, R.string.tip_no_permission, Toast.LENGTH_SHORT).show();
    }
  }

  private void onGeneratePdfClick() {
    generatePdf();
  }

  private void openPdf(File file, View v) {
    dialog.dismiss();
    FileUtils.openFile(this, file, "application/pdf");
  }

  private void sharePdf(File file, View v) {
    dialog.dismiss();
    FileUtils.shareFile(this, file, "application/pdf");
  }

  /**
   * Names the file after the current time, to the second, in the save directory and creates it if
   * it is missing. PdfMaker then writes the pages in imagePaths order. An exception thrown here
   * reaches the error consumer in generatePdf.
   */
  private void writePdfFile(ObservableEmitter<File> emitter) throws Throwable {
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    File file = new File(AppSettings.getSaveDir(), dateFormat.format(new Date()) + ".pdf");
    if (!file.exists()) {
      file.createNewFile();
    }

    new PdfMaker().imagesToPdf(imagePaths, file.getPath());
    emitter.onNext(file);
  }

  private void onPdfGenerated(LoadingDialog dialog, File file) throws Throwable {
    dialog.dismissLoading();
    showFileDialog(file);
  }

  public PicToPDFActivity() {
    // Supports dragging only: the swipe flags are 0, so onSwiped has nothing to do.
    itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
      @Override
      public int getMovementFlags(RecyclerView recyclerView,
          RecyclerView.ViewHolder viewHolder) {
        // The grid allows moves in all four directions, while a plain list would allow only up and
        // down.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
          return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN
              | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        } else {
          return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }
      }

      @Override
      public boolean onMove(RecyclerView recyclerView,
          RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int fromPosition = viewHolder.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        // The trailing "+" item cannot be moved
        if (fromPosition == imagePaths.size() || toPosition == imagePaths.size()) {
          return false;
        }

        // Adjacent swaps shift the items in between by one. For example, moving from 0 to 2 in [a,
        // b, c] swaps 0 with 1, then 1 with 2, giving [b, c, a].
        if (fromPosition < toPosition) {
          for (int i = fromPosition; i < toPosition; i++) {
            Collections.swap(imagePaths, i, i + 1);
          }
        } else {
          for (int i = fromPosition; i > toPosition; i--) {
            Collections.swap(imagePaths, i, i - 1);
          }
        }
        // Animates only the moved cell, so the page numbers on the cells in between stay stale
        // until the delayed refresh.
        adapter.notifyItemMoved(fromPosition, toPosition);
        // Refresh the page numbers once the move animation has finished
        recyclerView.postDelayed(new Runnable() {
          @Override
          public void run() {
            adapter.notifyDataSetChanged();
          }
        }, 200);
        return true;
      }

      @Override
      public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
      }

      @Override
      public boolean isLongPressDragEnabled() {
        return true;
      }

      @Override
      public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // Highlights the cell while it is dragged. clearView resets the background to transparent
        // afterwards.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
          viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
        }
      }

      @Override
      public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
      }
    });
  }

  /**
   * Allows up to 10 pictures per pick, with the camera, cropping and compression enabled. The
   * result comes back in onActivityResult under CHOOSE_REQUEST.
   */
  public final void startPictureSelector() {
    PictureSelector.create(this)
        .themeStyle(R.style.picture_white_style)
        .maxSelectNum(10)
        .isCamera(true)
        .isEnableCrop(true)
        .isCompress(true)
        .imageEngine(PictureEngine.getInstance())
        .forResult(PictureConfig.CHOOSE_REQUEST);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Cancelled picks and other request codes are ignored.
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        case PictureConfig.CHOOSE_REQUEST: {
          List<LocalMedia> medias = PictureSelector.obtainMultipleResult(data);
          if (medias != null && !medias.isEmpty()) {
            for (LocalMedia media : medias) {
              String path = media.getRealPath();
              // WebP images are converted to JPEG first
              if ("image/webp".equalsIgnoreCase(media.getMimeType())) {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                try {
                  SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                  // The current count is appended so that images converted in the same second
                  // still get different names.
                  path = AppSettings.getSaveDir() + "/" + dateFormat.format(new Date())
                      + "_" + imagePaths.size() + ".jpg";
                  FileUtils.saveBitmap(bitmap, path);
                } catch (Exception e) {
                  e.printStackTrace();
                  // An image that cannot be saved is skipped, and the rest of the pick is still
                  // added.
                  continue;
                }
              }
              // New pictures go at the end, just before the "+" cell.
              imagePaths.add(path);
              // The title switches from the plain heading to the count as soon as the first
              // picture is added.
              countText.setText(getString(R.string.pdf_imgtopdf_str,
                  String.valueOf(imagePaths.size())));
              adapter.notifyDataSetChanged();
            }
          }
          break;
        }
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Dark status bar icons, with the layout kept clear of the system bars.
    ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(true).init();
    setContentView(R.layout.activity_pic_to_pdf);

    findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        onBackClick(v);
      }
    });

    countText = findViewById(R.id.title);
    countText.setText(R.string.pdf_imgtopdf);

    RecyclerView recyclerView = findViewById(R.id.recyclerview);
    // Three columns. The drag callback checks for GridLayoutManager to allow sideways moves.
    recyclerView.setLayoutManager(new GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false));
    adapter = new PicAdapter();
    recyclerView.setAdapter(adapter);
    itemTouchHelper.attachToRecyclerView(recyclerView);

    // Requested each time the screen is created. The picker opens right away when the result is a
    // grant.
    permissions.request(Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE)
        .subscribe(new Consumer<Boolean>() {

          @Override
          public void accept(Boolean granted) throws Throwable {
            onPermissionResult(granted);
          }
        });
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    disposables.dispose();
  }

  /**
   * Members and users with a free chance go straight to generation, and the free chance is used up
   * before the PDF is written. For the single package name checked here, an UnlockDialog can
   * unlock generation instead. Every other case sends the user to OpenVipActivity.
   */
  public void onOKClick(View v) {
    if (AppSettings.isVip() || AppSettings.hasFreeChance()) {
     AppSettings.setFreeChance(false);
     generatePdf();
    } else if ("com.shitong.app.ocr".equals(getPackageName())) {
      UnlockDialog confirmDialog = new UnlockDialog(this);
      confirmDialog.setActivity(this);
      confirmDialog.setOnUnlockListener(() -> onGeneratePdfClick());
      confirmDialog.show();
    } else {
      Toast.makeText(this, R.string.open_vip_tip, Toast.LENGTH_SHORT).show();
      OpenVipActivity.start(this);
    }
  }

  /**
   * Stores the sheet in dialog so that openPdf and sharePdf can dismiss it before they hand the
   * file to FileUtils with the PDF MIME type.
   */
  public final void showFileDialog(File file) {
    ActionSheet.Builder builder = new ActionSheet.Builder(this);
    builder.addItem(getString(R.string.pdf_open_file), new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openPdf(file, v);
      }
    });
    builder.addItem(getString(R.string.pdf_share_file), new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        sharePdf(file, v);
      }
    });
    builder.setCancelText(getString(android.R.string.cancel));
    dialog = builder.create();
    dialog.show();
  }

  /**
   * writePdfFile runs inside the Observable. On error, loadingDialog.dismissLoading() is called and no message
   * is shown.
   */
  public final void generatePdf() {
    final LoadingDialog loadingDialog = new LoadingDialog(this);
    loadingDialog.showLoading();
    // Added to disposables so that destroying the screen stops the result from being delivered.
    disposables.add(Observable.create(new ObservableOnSubscribe<File>() {
      @Override
      public void subscribe(ObservableEmitter<File> emitter) throws Throwable {
        writePdfFile(emitter);
      }
    })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<File>() {
          @Override
          public void accept(File file) throws Throwable {
            onPdfGenerated(loadingDialog, file);
          }
        }, new Consumer<Throwable>() {
          @Override
          public void accept(Throwable throwable) throws Throwable {
            loadingDialog.dismissLoading();
          }
        }));
  }

  public class PicAdapter extends RecyclerView.Adapter<PicAdapter.PicViewHolder> {

    @NonNull
    @Override
    public PicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      View view = getLayoutInflater().inflate(R.layout.item_pic_to_pdf, parent, false);
      return new PicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PicViewHolder holder, int position) {
      // The last item is the "+" entry for adding pictures
      if (position == imagePaths.size()) {
        // Holders are recycled, so the "+" cell hides the delete and size views and clears any
        // picture left by an earlier image.
        holder.deleteView.setVisibility(View.GONE);
        holder.sizeView.setVisibility(View.GONE);
        holder.numView.setText("+");
        holder.picView.setImageResource(0);
        holder.itemView.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            onAddClick(v);
          }
        });
      } else {
        // Clears the click listener this holder may still carry from being the "+" cell.
        holder.itemView.setOnClickListener(null);
        String path = imagePaths.get(position);
        File file = new File(path);
        // Glide is tied to the item view, so the load follows that view's lifecycle.
        Glide.with(holder.itemView).load(path).into(holder.picView);
        holder.numView.setText(String.valueOf(position + 1));
        holder.sizeView.setVisibility(View.VISIBLE);
        // Shows the file size in megabytes with two decimals. For example, 1572864 bytes give
        // "1.50M".
        holder.sizeView.setText(
            String.format("%.2f", (float) file.length() / (1024 * 1024)) + "M");
        holder.deleteView.setVisibility(View.VISIBLE);
        holder.deleteView.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            // position is the value captured at bind time. onDeleteClick rebinds every cell, so
            // the remaining cells get their new positions.
            onDeleteClick(position, v);
          }
        });
      }
    }

    private void onAddClick(View v) {
      startPictureSelector();
    }

    /**
     * Removes the path at that index, updates the count in the title and rebinds every cell, which
     * also renumbers the pages.
     */
    private void onDeleteClick(int position, View view) {
      imagePaths.remove(position);
      countText.setText(getString(R.string.pdf_imgtopdf_str, String.valueOf(imagePaths.size())));
      notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
      // One extra cell for the "+" entry, so the grid shows it even when there are no pictures.
      return imagePaths.size() + 1;
    }

    public class PicViewHolder extends RecyclerView.ViewHolder {

      private final ImageView picView;
      private final TextView numView;
      private final TextView sizeView;
      private final View deleteView;

      public PicViewHolder(@NonNull View itemView) {
        super(itemView);
        picView = itemView.findViewById(R.id.pic);
        numView = itemView.findViewById(R.id.num);
        sizeView = itemView.findViewById(R.id.size);
        deleteView = itemView.findViewById(R.id.delete);
      }
    }
  }
}
