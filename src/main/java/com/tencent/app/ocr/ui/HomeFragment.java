/*
 * Home screen with a banner carousel and a set of feature tiles. Most tile clicks open the capture
 * screen with an "index" extra that picks its mode, while the PDF tools open other screens
 * directly. Banner slides depend on VIP status and ad settings, and onResume rebuilds them when
 * VIP status has changed. Ad slots load express ads through RxJava. Each pending load is kept both
 * in a composite disposable and on its item view's tag, so rebinding a view or destroying the
 * views stops the load.
 */
package com.tencent.app.ocr.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.tencent.app.ocr.R;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerAdapter;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import lib.ocr.app.core.util.AdHelper;
import lib.ocr.app.core.util.AppSettings;
import lib.ocr.app.core.util.MetaDataUtils;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * <pre>
 *     desc   : 首页
 * </pre>
 */
public class HomeFragment extends Fragment implements View.OnClickListener {
    /**
     * Channel meta-data, read once when the fragment is constructed; only the card tile consults
     * it.
     */
    public final String channel = MetaDataUtils.getMetaData("CHANNEL");
    /**
     * VIP status as of the last banner build; onResume compares against it.
     */
    public boolean isVip = AppSettings.isVip();
    public BannerPagerAdapter adapter;
    /**
     * The banner's pending ad loads, stopped when the fragment's views are destroyed.
     */
    private final CompositeDisposable adLoads = new CompositeDisposable();

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment, container, false);
        Banner banner = view.findViewById(R.id.banner);
        adapter = new BannerPagerAdapter(buildBannerItems());
        banner.setAdapter(adapter).addBannerLifecycleObserver(this)
                .setIndicator(new CircleIndicator(getContext()))
                .setLoopTime(8000);
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(Object data, int position) {
                // Position 0 is the open-VIP image only for non-VIP users. For VIP users with ads
                // it is the ad slot, and the isVip check keeps those taps from opening the
                // purchase screen.
                if (position == 0 && !isVip) {
                    OpenVipActivity.start(getContext());
                }
            }
        });
        view.findViewById(R.id.hot_word).setOnClickListener(this);
        view.findViewById(R.id.hot_scan).setOnClickListener(this);
        view.findViewById(R.id.hot_pictopdf).setOnClickListener(this);
        view.findViewById(R.id.hot_more).setOnClickListener(this);
        view.findViewById(R.id.hot_write).setOnClickListener(this);
        view.findViewById(R.id.other_pdftoword).setOnClickListener(this);
        view.findViewById(R.id.other_excel).setOnClickListener(this);
        view.findViewById(R.id.other_translate).setOnClickListener(this);
        view.findViewById(R.id.other_morescan).setOnClickListener(this);
        view.findViewById(R.id.other_card).setOnClickListener(this);
        view.findViewById(R.id.other_pdfcompress).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Built in advance for the capture-screen cases. Branches that open a different screen
        // start it and return, so this intent is not started for them.
        Intent intent = new Intent(getContext(), CaptureActivity.class);
        int id = view.getId();
        if (id == R.id.hot_word) {
            // 拍照/识别文字
            intent.putExtra("index", 0);
            // The word and handwriting tiles share index 0 and differ only by "type", 0 versus 1.
            intent.putExtra("type", 0);
        } else if (id == R.id.hot_scan) {
            // 扫描纸质文档
            intent.putExtra("index", 2);
        } else if (id == R.id.hot_pictopdf) {
            // 图片转PDF
            Intent picToPdf = new Intent(getContext(), PicToPDFActivity.class);
            startActivity(picToPdf);
            return;
        } else if (id == R.id.hot_more) {
            intent.putExtra("index", 1);
        } else if (id == R.id.hot_write) {
            intent.putExtra("index", 0);
            intent.putExtra("type", 1);
        } else if (id == R.id.other_pdftoword) {
            // PDF转Word
            Intent pdfToWord = new Intent(getContext(), SearchFileActivity.class);
            pdfToWord.putExtra("type", "pdf_to_word");
            startActivity(pdfToWord);
            return;
        } else if (id == R.id.other_excel) {
            // 表格识别
            intent.putExtra("index", 4);
        } else if (id == R.id.other_translate) {
            // 拍照翻译
            intent.putExtra("index", 5);
        } else if (id == R.id.other_morescan) {
            intent.putExtra("index", 3);
        } else if (id == R.id.other_card) {
            // The card tile uses index 6, except on the googleplay channel, where it uses 5, the
            // same value as translate.
            if (!"googleplay".equalsIgnoreCase(channel)) {
                intent.putExtra("index", 6);
            } else {
                intent.putExtra("index", 5);
            }
        } else if (id == R.id.other_pdfcompress) {
            //启动SearchFileActivity压缩Pdf
            Intent compress = new Intent(getContext(), SearchFileActivity.class);
            compress.putExtra("type", "compress");
            startActivity(compress);
            return;
        } else {
            // An unknown view id starts nothing.
            return;
        }
        startActivity(intent);
    }

    public final List<BannerItem> buildBannerItems() {
        // Ad slides appear only when ads are enabled, banner ads are enabled and the SDK
        // initialised. For example, a non-VIP user then gets [open-VIP image, ad] and a VIP user
        // gets [ad, VIP image]; without ads, each gets a single image.
        if (AppSettings.isAdEnabled() && AppSettings.isBannerAdEnabled() && TTAdSdk.isInitSuccess()) {
            if (isVip) {
                return Arrays.asList(
                        new BannerItem(BannerItem.TYPE_AD),
                        new BannerItem(R.mipmap.home_banner_vip_normal, BannerItem.TYPE_IMAGE)
                );
            } else {
                return Arrays.asList(
                        new BannerItem(R.mipmap.home_banner_openvip, BannerItem.TYPE_IMAGE),
                        new BannerItem(BannerItem.TYPE_AD)
                );
            }
        } else {
            return Arrays.asList(
                    new BannerItem(isVip ? R.mipmap.home_banner_vip_normal : R.mipmap.home_banner_openvip, BannerItem.TYPE_IMAGE)
            );
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear disposes every pending load but keeps the container usable, because the fragment
        // may create its views again.
        adLoads.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The rebuild happens only on a change, so ordinary resumes keep the current slides and
        // their loads.
        if (AppSettings.isVip() != isVip) {
            isVip = AppSettings.isVip();
            adapter.setDatas(buildBannerItems());
        }
    }

    /**
     * Takes the first ad of each loaded batch. Any error, including an empty batch failing at
     * get(0), resubscribes after 5 seconds with no limit, so the stream ends only when disposed.
     */
    public final Observable<TTNativeExpressAd> loadAd() {
        return AdHelper.loadExpressAds()
                .map(expressAds -> expressAds.get(0))
                .retryWhen(errorObservable -> errorObservable.flatMap(throwable -> Observable.timer(5, TimeUnit.SECONDS)));
    }

    public class BannerPagerAdapter extends BannerAdapter<BannerItem, BannerPagerAdapter.ImageHolder> {

        public BannerPagerAdapter(List<BannerItem> datas) {
            super(datas);
        }

        @Override
        public ImageHolder onCreateHolder(ViewGroup parent, int viewType) {
            return new ImageHolder(getLayoutInflater().inflate(R.layout.item_home_banner, parent, false));
        }

        @Override
        public void onBindView(ImageHolder holder, BannerItem data, int position, int size) {
            // Holders are recycled, so an ad view left from an earlier bind is removed first.
            // Otherwise an image slot could keep showing an old ad. A load still pending for the
            // holder is stopped too, so that its ad does not land on the new item.
            final ViewGroup root = (ViewGroup) holder.itemView;
            // The root's tag holds the load started at the previous bind; removing it from the
            // composite disposes it.
            if (root.getTag() instanceof Disposable) {
                adLoads.remove((Disposable) root.getTag());
            }
            // The old ad view is found by the "ad" tag that renderAd sets.
            View adView = root.findViewWithTag("ad");
            if (adView != null) {
                root.removeView(adView);
            }
            if (data.type == BannerItem.TYPE_AD) {
                holder.image.setVisibility(View.GONE);
                // The image is hidden so the ad view added to root is what shows in this slot.
                loadNativeAd(root);
            } else {
                holder.image.setVisibility(View.VISIBLE);
                holder.image.setImageResource(data.resId);
            }
        }

        public final void loadNativeAd(ViewGroup root) {
            /*load ad*/
            Disposable load = loadAd().subscribe(ad -> renderAd(root, ad));
            // The tag lets the next bind of this holder stop the load.
            root.setTag(load);
            adLoads.add(load);
        }

        private void renderAd(final ViewGroup root, final TTNativeExpressAd ad) throws Throwable {
            final View adView = ad.getExpressAdView();
            // This tag is what onBindView searches for when the holder is rebound.
            adView.setTag("ad");
            root.addView(adView);
            ad.render();
            ad.setDislikeCallback(getActivity(), new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int position, String value, boolean enforce) {
                }

                // Closing the dislike dialog removes the ad and starts a fresh load into the same
                // slot.
                @Override
                public void onCancel() {
                    root.removeView(adView);
                    loadNativeAd(root);
                }

                @Override
                public void onShow() {
                }
            });
        }

        public class ImageHolder extends RecyclerView.ViewHolder {
            public ImageView image;

            public ImageHolder(@NonNull View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.image);
            }
        }
    }

    /**
     * Slide data: either an image resource with TYPE_IMAGE, or an ad slot with TYPE_AD whose resId
     * stays 0.
     */
    public static class BannerItem {

        public static final int TYPE_IMAGE = 1;
        public static final int TYPE_AD = 2;
        public int resId;

        public int type;

        public BannerItem(int type) {
            this.type = type;
        }

        public BannerItem(int resId, int type) {
            this.resId = resId;
            this.type = type;
        }
    }
}
