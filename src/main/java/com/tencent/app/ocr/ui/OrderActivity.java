/*
 * Lists the user's orders in a vertical RecyclerView. onCreate wires the back button and the
 * adapter, then fetches the orders once on an io thread. onOrdersLoaded swaps in the new list and
 * refreshes the adapter. The adapter reads the activity's orders field on every bind and every
 * count.
 */
package com.tencent.app.ocr.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.tencent.app.ocr.R;
import com.tencent.app.ocr.model.Order;
import com.tencent.app.ocr.model.Result;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lib.ocr.app.core.api.ApiClient;

public class OrderActivity extends AppCompatActivity {

  /**
   * The single ApiClient instance, which serves the order request in onCreate.
   */
  public ApiClient orderService = ApiClient.getInstance();

  public RecyclerView recyclerView;
  public OrderAdapter adapter;
  public List<Order> orders = new ArrayList<>();

  /**
   * Shared by all rows. It formats second-based timestamps after they have been turned into
   * milliseconds, using the device's default time zone.
   */
  public final SimpleDateFormat dateFormat =
      new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

  private void onBackClick(View v) {
    finish();
  }

  /**
   * Replacing the field is enough, because the adapter reads orders on each call instead of
   * holding its own list.
   */
  private void onOrdersLoaded(Result<List<Order>> result) throws Throwable {
    if (result.isSuccess()) {
      orders = result.getData();
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_order);

    // Colours the status bar and makes the layout keep clear of the system bars.
    ImmersionBar.with(this)
        .statusBarColor(R.color.bg_blue)
        .fitsSystemWindows(true)
        .init();

    findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        onBackClick(v);
      }
    });

    TextView titleText = findViewById(R.id.title);
    titleText.setText(R.string.mine_my_order);

    recyclerView = findViewById(R.id.recyclerview);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(linearLayoutManager);
    adapter = new OrderAdapter();
    recyclerView.setAdapter(adapter);
    // The orders are requested once, when the screen is created. A failed request, like an
    // unsuccessful result, leaves the list empty.
    orderService.getOrders()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(result -> onOrdersLoaded(result), Throwable::printStackTrace);
  }

  public class OrderAdapter extends RecyclerView.Adapter<OrderViewHolder> {

    @NonNull
    @Override
    public OrderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      // Inflates against the parent without attaching, so the RecyclerView can add the row itself.
      View view = getLayoutInflater().inflate(R.layout.item_order, parent, false);
      return new OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OrderViewHolder holder, int position) {
      Order order = orders.get(position);
      holder.title.setText(order.getTitle());
      // Status 1 counts as paid. Any other value is shown as unpaid.
      holder.status.setText(order.getStatus() == 1
          ? R.string.order_pay : R.string.order_not_pay);
      // The amount is in hundredths. For example, 1990 becomes "19.9" and 100 becomes "1.0",
      // because String.valueOf prints the float that way.
      holder.amount.setText(getString(R.string.order_money_text,
          String.valueOf(((float) order.getAmount() / 100))));
      // Times arrive in seconds. Multiplying by 1000L makes the product a long before it becomes a
      // Date.
      holder.createTime.setText(dateFormat.format(new Date(order.getCreateTime() * 1000L)));
      // Unpaid orders show "--" instead of an update time and an expiry time.
      holder.updateTime.setText(order.getStatus() == 1
          ? dateFormat.format(new Date(order.getUpdateTime() * 1000L)) :
          "--");
      // An expiry time of -1 marks a permanent order
      holder.expiresTime.setText(order.getStatus() == 1
          ?
          (order.getExpiresTime() > -1 ? dateFormat.format(new Date(order.getExpiresTime() * 1000L)) :
              getString(R.string.order_permanent))
          : "--");
    }

    @Override
    public int getItemCount() {
      // Zero before the response arrives or when the result is unsuccessful, so the list starts
      // out empty.
      return orders.size();
    }
  }

  public static class OrderViewHolder extends RecyclerView.ViewHolder {

    public TextView title;
    public TextView status;
    public TextView amount;
    public TextView createTime;
    public TextView updateTime;
    public TextView expiresTime;

    /**
     * Looks up each text view once per holder, so binding only sets text.
     */
    public OrderViewHolder(@NonNull View itemView) {
      super(itemView);
      title = itemView.findViewById(R.id.title);
      status = itemView.findViewById(R.id.status);
      amount = itemView.findViewById(R.id.amount);
      TextView orderNo = itemView.findViewById(R.id.orderNo);
      createTime = itemView.findViewById(R.id.createTime);
      updateTime = itemView.findViewById(R.id.updateTime);
      expiresTime = itemView.findViewById(R.id.expiresTime);
    }
  }
}
