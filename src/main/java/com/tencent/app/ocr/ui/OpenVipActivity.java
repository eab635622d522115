/*
 * Shows the membership packages for sale and runs the payment for the chosen one. onCreate
 * requests the package list and retries every two seconds until it arrives. onPackagesLoaded sorts
 * the list, and renderPackages builds one weighted cell per package in packageContainer, so child
 * index i is the cell of package i. Tapping a cell stores its index in selectedIndex and restyles
 * every cell through updateSelection. onPayClick creates an order, passes its payment data to
 * WeChatHelper, polls the user info until a package appears, saves that package with AppSettings
 * and closes the screen.
 */
package com.tencent.app.ocr.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.tencent.app.ocr.R;
import com.tencent.app.ocr.model.Package;
import com.tencent.app.ocr.model.Result;
import com.tencent.app.ocr.model.UserPackage;
import com.tencent.app.ocr.model.WechatPayInfo;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import lib.loading.view.LoadingDialog;
import lib.ocr.app.core.api.ApiClient;
import lib.ocr.app.core.util.AppSettings;
import lib.ocr.app.core.util.WeChatHelper;

public class OpenVipActivity extends AppCompatActivity {

  /**
   * Index into packages of the highlighted package. It starts at 0, which is the first package
   * after sorting, and onPayClick reads the package at this index.
   */
  public int selectedIndex = 0;

  public LinearLayout packageContainer;

  /**
   * Replaced by the server list in onPackagesLoaded. Until then it is empty, and onPayClick does
   * nothing.
   */
  public List<Package> packages = new ArrayList<>();

  /**
   * The package list request, stopped when the screen is destroyed.
   */
  private final CompositeDisposable disposables = new CompositeDisposable();

  private void onPackageClick(View v) {
    // The tag is the Integer index that renderPackages stored, so this cast unboxes it.
    selectedIndex = ((int) v.getTag());
    updateSelection();
  }

  /**
   * Opens the screen from any Context. PicToPDFActivity uses it when generating a PDF needs a
   * membership.
   */
  public static void start(Context context) {
    Intent intent = new Intent(context, OpenVipActivity.class);
    context.startActivity(intent);
  }

  /**
   * Runs for each item the payment Observable emits and reports a "pay" analytics event with the
   * package price under "money".
   */
  private void onPaid(Package item, Object o) throws Throwable {
    Map<String, Object> params = new HashMap<>();
    params.put("money", item.getPrice());
    MobclickAgent.onEventObject(OpenVipActivity.this, "pay", params);
  }

  /**
   * Shows the error's own message. The error then continues to the subscriber in onPayClick, which
   * dismisses the loading dialog.
   */
  private void onPayError(Throwable o) throws Throwable {
    Toast.makeText(OpenVipActivity.this, o.getMessage(),
        Toast.LENGTH_SHORT).show();
  }

  private void onBackClick(View v) {
    finish();
  }

  /**
   * Throwing here makes the subscriber pass the exception to onLoadError. An unsuccessful result
   * therefore shows the same network-error toast as a failed request.
   */
  private void onPackagesLoaded(Result<List<Package>> result) throws Throwable {
    if (!result.isSuccess()) {
      throw new Exception("网络错误");
    }
    packages = result.getData();
    // Sorts in ascending order of sort value, so packages with sort 3, 1, 2 end up as 1, 2, 3. The
    // first one after sorting is the one that gets the flag in updateSelection.
    Collections.sort(packages, new Comparator<Package>() {
      @Override
      public int compare(Package o1, Package o2) {
        return o1.getSort() - o2.getSort();
      }
    });
    renderPackages();
  }

  private void onLoadError(Throwable o) throws Throwable {
    Toast.makeText(OpenVipActivity.this, R.string.network_error,
        Toast.LENGTH_SHORT).show();
  }

  /**
   * Wraps WeChatHelper.pay for one order and attaches the analytics event and the error toast.
   * This call is subscribed on the main thread, while the order request before it runs on io.
   */
  private ObservableSource<?> requestWechatPay(Package item, WechatPayInfo payInfo)
      throws Throwable {
    return WeChatHelper.pay(payInfo)
        .doOnNext(o -> onPaid(item, o))
        .doOnError(o -> onPayError(o))
        .subscribeOn(AndroidSchedulers.mainThread());
  }

  /**
   * Receives the package found by the user-info poll and closes the screen once the membership is
   * confirmed.
   */
  private void onPaySuccess(LoadingDialog loadingDialog, Object o) throws Throwable {
    loadingDialog.dismissLoading();
    Toast.makeText(OpenVipActivity.this, R.string.open_vip_success,
        Toast.LENGTH_SHORT).show();
    finish();
  }

  /**
   * Appends cells without removing any that already exist, so the screen relies on it running once
   * per loaded list. Each cell has width 0 and weight 1, so the packages share the row equally;
   * every cell after the first gets a left margin.
   */
  public final void renderPackages() {
    for (int i = 0; i < packages.size(); i++) {
      Package item = packages.get(i);
      View view = getLayoutInflater().inflate(R.layout.item_package, null);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
          0, ViewGroup.LayoutParams.WRAP_CONTENT);
      params.weight = 1;
      if (i > 0) {
        params.leftMargin = getResources().getDimensionPixelSize(
            R.dimen.activity_horizontal_margin);
      }
      packageContainer.addView(view, params);
      TextView titleText = view.findViewById(R.id.title);
      titleText.setText(item.getTitle());

      TextView monthText = view.findViewById(R.id.month);
      monthText.setText(getString(R.string.open_vip_price_text,
          formatPrice(item.getMonthPrice(), 2)));

      TextView priceText = view.findViewById(R.id.price);
      priceText.setText(getString(R.string.open_vip_current_text,
          formatPrice(item.getPrice(), 2)));

      TextView originalPriceText = view.findViewById(R.id.originalPrice);
      originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
      originalPriceText.setText(getString(R.string.open_vip_original_text,
          formatPrice(item.getOriginalPrice(), 2)));
      // The position becomes the tag that onPackageClick reads back.
      view.setTag(i);
      view.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          onPackageClick(v);
        }
      });
    }

    // Applies the first highlight once all cells exist.
    updateSelection();
  }

  /**
   * Restyles every cell from scratch. It takes child i of packageContainer to be the cell of
   * packages[i], so the container must hold exactly the cells renderPackages added, in the same
   * order.
   */
  public final void updateSelection() {
    for (int i = 0; i < packages.size(); i++) {
      View view = packageContainer.getChildAt(i);
      TextView titleText = view.findViewById(R.id.title);
      TextView monthText = view.findViewById(R.id.month);
      TextView priceText = view.findViewById(R.id.price);
      TextView originalPriceText = view.findViewById(R.id.originalPrice);
      View flag = view.findViewById(R.id.flag);
      // Only the first package shows the flag
      if (i == 0) {
        flag.setVisibility(View.VISIBLE);
      } else {
        flag.setVisibility(View.INVISIBLE);
      }
      // The selected cell gets the selected background and orange text. All other cells get black
      // titles and gray prices.
      if (selectedIndex == i) {
        view.setBackgroundResource(R.drawable.package_item_bg_selected);
        titleText.setTextColor(getResources()
            .getColor(android.R.color.holo_orange_dark));
        monthText.setTextColor(getResources()
            .getColor(android.R.color.holo_orange_dark));
        priceText.setTextColor(getResources()
            .getColor(android.R.color.holo_orange_dark));
        originalPriceText
            .setTextColor(getResources().getColor(android.R.color.holo_orange_dark));
      } else {
        view.setBackgroundResource(R.drawable.package_item_bg_normal);
        titleText.setTextColor(getResources()
            .getColor(android.R.color.black));
        monthText.setTextColor(getResources()
            .getColor(android.R.color.black));
        priceText.setTextColor(getResources()
            .getColor(android.R.color.darker_gray));
        originalPriceText
            .setTextColor(getResources().getColor(android.R.color.darker_gray));
      }
    }
  }

  /**
   * price % 1 is the fractional part. For example, 30.0 gives "30", while 9.9 with bit 2 gives
   * "9.90".
   */
  public final String formatPrice(float price, int bit) {
    // Whole prices are shown without decimals
    if (price % 1 == 0) {
      return (int) price + "";
    } else {
      return String.format("%." + bit + "f", price);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_open_vip);

    ImmersionBar.with(this).statusBarDarkFont(false).init();

    findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        onBackClick(v);
      }
    });
    // Must be assigned before the request below delivers its result, because renderPackages adds
    // cells to this container.
    packageContainer = findViewById(R.id.packageList);
    // Retry after two seconds whenever the request fails
    disposables.add(ApiClient.getInstance().getPackages()
        .retryWhen(errors -> errors.flatMap(throwable -> Flowable.timer(2L, TimeUnit.SECONDS)))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(value -> onPackagesLoaded(value), throwable -> onLoadError(throwable)));
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Cancels the package request, including any pending two-second retry, so no callback touches
    // views after the screen is destroyed.
    disposables.dispose();
  }

  /**
   * Does nothing until packages are loaded. Without a login it only opens LoginActivity, and the
   * user has to tap again afterwards.
   */
  public void onPayClick(View v) {
    if (packages == null || packages.isEmpty()) {
      return;
    }
    // selectedIndex comes from a cell tag, so it lies within the loaded list.
    Package pkg = packages.get(selectedIndex);
    if (!AppSettings.isLoggedIn()) {
      Toast.makeText(this, R.string.open_vip_login_tip, Toast.LENGTH_SHORT).show();
      startActivity(new Intent(this, LoginActivity.class));
    } else {
      // The dialog stays up through order creation, payment and the user-info poll. onPaySuccess
      // or the error callback dismisses it.
      final LoadingDialog loadingDialog = new LoadingDialog(this);
      loadingDialog.showWithText("正在支付...");
      // A result that is not successful is turned into an exception holding the server message, so
      // no payment starts for that order. A failed request is tried again after two seconds, twice
      // at most; the third failure ends the payment.
      ApiClient.getInstance().createOrder(pkg.getId())
          .retryWhen(errors -> errors.zipWith(Flowable.range(1, 3), (e, i) -> { if (i == 3) throw e; return i; })
              .flatMap(i -> Flowable.timer(2L, TimeUnit.SECONDS)))
          .map(result -> {
            if (!result.isSuccess()) {
              throw new Exception(result.getMsg());
            }
            // The order's content becomes the payInfo that is passed to requestWechatPay.
            return result.getData().getContent();
          })
          .subscribeOn(Schedulers.io())
          .toObservable()
          .flatMap(payInfo -> requestWechatPay(pkg, payInfo))
          .flatMap(o -> ApiClient.getInstance().getUserInfo()
              .map(r -> {
                // Prefer a permanent package, otherwise the one expiring last
                if (r.isSuccess()) {
                  List<UserPackage> list = r.getData().getPackages();
                  if (list != null && !list.isEmpty()) {
                    UserPackage userPackage = null;
                    // maxExpires starts at 0, so without a -1 entry only a positive expiry time
                    // can be chosen. For example, with expiries 100 and 250 the second package
                    // wins.
                    int maxExpires = 0;
                    for (UserPackage candidate : list) {
                      // -1 marks a permanent package, which ends the search at once.
                      if (candidate.getExpiresTime() == -1) {
                        userPackage = candidate;
                        break;
                      }
                      if (candidate.getExpiresTime() > maxExpires) {
                        userPackage = candidate;
                        maxExpires = candidate.getExpiresTime();
                      }
                    }
                    // The chosen package is stored locally before the success callback closes the
                    // screen.
                    AppSettings.saveUserPackage(userPackage);
                    return userPackage;
                  }
                }
                // Throwing makes the retryWhen below poll the user info again every two seconds,
                // with no limit, until the server reports a package.
                throw new Exception("还未支付成功");
              })
              .retryWhen(errors -> errors.flatMap(throwable -> Flowable.timer(2L, TimeUnit.SECONDS)))
              .subscribeOn(Schedulers.io()).toObservable())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(o -> onPaySuccess(loadingDialog, o), throwable -> {
            // Any failure that reaches here only hides the loading dialog. This includes the third
            // failed order request and a payment error, whose toast already came from onPayError.
            throwable.printStackTrace();
            loadingDialog.dismissLoading();
          });
    }
  }
}
