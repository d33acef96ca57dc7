/*
 * Shows one merchant's detail screen: a header with logo, level badge and name, and three tabs
 * (intro, products, contact) whose fragments share one frame. Setup builds two POST bodies from a
 * merchant id, taken from the stored "NearMe" value when it is non-empty and otherwise from the
 * intent's "id" extra, then starts a fetch on a Timer thread. ShopDetailTask does the HTTP work
 * off the main thread and sends what-codes to shopDetailHandler, which shows or dismisses progress
 * and fills the header on the main thread. The timer thread writes shopDetailBean and the UI reads
 * it after the handler message; the intro tab and the collect button both wait on it.
 */
package pts.lianshangpintai.namespace0727;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Timer;
import java.util.TimerTask;

import pts.lianshangpintai.control.ActivityManager;
import pts.lianshangpintai.control.MyHttp;
import pts.lianshangpintai.control.ParseData;
import pts.lianshangpintai.control.SaveInfoService;
import pts.lianshangpintai.control.ToastUtil;
import pts.lianshangpintai.data.Interfaces;
import pts.lianshangpintai.data.PdcCollectBean;
import pts.lianshangpintai.data.ShopDetailBean;
import pts.lianshangpintai.fragment.ShopdetailContactFragment;
import pts.lianshangpintai.fragment.ShopdetailIntroFragment;
import pts.lianshangpintai.fragment.ShopdetailProductFragment;
import pts.lianshangpintai.util.StringUtils;
import pts.lianshangpintai.widget.PullToRefreshView2;

public class ShopDetailActivity extends BaseFragmentActivity implements
		View.OnClickListener, PullToRefreshView2.OnFooterRefreshListener,
		PullToRefreshView2.OnHeaderRefreshListener {
	/**
	 * What-codes that ShopDetailTask sends to shopDetailHandler; code 3 means the details parsed
	 * with a returns value other than "0".
	 */
	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_PROGRESS_DISMISS = 2;
	private static final int MSG_ADDATA_SHOPDETAIL = 3;
	private Button btn_intro;// 商户简介
	private Button btn_contact;// 联系方式
	private Button btn_product;// 商品列表
	private Button btn_collect;// 收藏
	private ImageView image_back;
	private ImageView go_car;
	private ImageView image_logo;
	private ImageView image_level;
	private TextView tv_shopname;
	private TextView tv_shop_detail_title;
	private RelativeLayout relative_title;
	private FrameLayout frameLayout;
	private PullToRefreshView2 refreshView;
	private LinearLayout linear_btns;// 三按钮的外layout
	/**
	 * Index of the selected tab as passed to showFragmentById: 0 intro, 1 products, 2 contact.
	 */
	private int current = 0;
	// fragment
	private ShopdetailContactFragment contactFragment;// 联系方式界面
	private ShopdetailIntroFragment introFragment;// 商户介绍界面
	private ShopdetailProductFragment productFragment;// 商品列表
	private SaveInfoService saveInfoService;// 简单存储服务
	private ImageLoader imageLoader;
	private DisplayImageOptions options_logo;
	// 请求网络部分
	private MyHttp getDateFromHttp;
	private String postdata_shopdetail;// 获取提交数据
	private String postdata_collect;// 提交数据
	private Timer timer;
	/**
	 * Null until a fetch parses, then replaced on every type-1 task, including by null when
	 * parsing fails, so it can go back to null after a refresh.
	 */
	public ShopDetailBean shopDetailBean;
	private PdcCollectBean shopCollectBean;
	
	/**
	 * Created in a field initializer, so it is bound to the main thread; code 3 dismisses progress
	 * before filling the header, because it is the only closing message a successful fetch sends.
	 */
	private Handler shopDetailHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;
			case MSG_ADDATA_SHOPDETAIL:
				dismissProgress();
				addDataShopdetail();
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_detail);
		ActivityManager.getInstance().addActivity(this);// 管理activity
		initview();
	}

	@SuppressLint("NewApi")
	private void initview() {
		getDateFromHttp = new MyHttp(this);
		saveInfoService = new SaveInfoService(this);
		imageLoader = ImageLoader.getInstance();// 加载图片
		// Logo options: the default head picture stands in while loading, for an empty URI and on
		// failure; RGB_565 uses two bytes per pixel instead of four.
		options_logo = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_head_pic)
				.showImageForEmptyUri(R.drawable.default_head_pic)
				.showImageOnFail(R.drawable.default_head_pic).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		relative_title = (RelativeLayout) findViewById(R.id.relative_shop_detail_title);
		tv_shop_detail_title = (TextView) findViewById(R.id.tv_shop_detail_title);
		linear_btns = (LinearLayout) findViewById(R.id.linear_shopdetail_btns);
		btn_intro = (Button) findViewById(R.id.btn_shopdetail_1);
		btn_intro.setOnClickListener(this);
		btn_contact = (Button) findViewById(R.id.btn_shopdetail_3);
		btn_contact.setOnClickListener(this);
		btn_product = (Button) findViewById(R.id.btn_shopdetail_2);
		btn_product.setOnClickListener(this);
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		go_car = (ImageView) findViewById(R.id.go_car);
		go_car.setOnClickListener(this);
		image_logo = (ImageView) findViewById(R.id.image_shopdetail_portrait);
		image_level = (ImageView) findViewById(R.id.image_shopdetail_level);
		tv_shopname = (TextView) findViewById(R.id.tv_shopdetail_id);
		btn_collect = (Button) findViewById(R.id.btn_shop_detail_collect);
		btn_collect.setOnClickListener(this);
		frameLayout = (FrameLayout) findViewById(R.id.framelayout_shop_detail);
		refreshView = (PullToRefreshView2) findViewById(R.id.refreshview);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		// Must follow the findViewById calls above, since it colors relative_title and
		// linear_btns.
		themeChange();// 设置主题色
		String name = getIntent().getStringExtra("title");
		if (!StringUtils.isEmpty(name)) {
			tv_shop_detail_title.setText(name);
		}
		String token = saveInfoService.getData("token");// 获取token
		String id = saveInfoService.getData("NearMe");
		// A stored "NearMe" id wins over the intent extra and is cleared right after use, so the
		// next opening falls back to the intent; for example id "57" gives a detail body ending in
		// "&id=57".
		if (!id.equals("")) {
			postdata_shopdetail = "appkey=" + Interfaces.appKey + "&id=" + id;
			postdata_collect = "appkey=" + Interfaces.appKey + "&id=" + id
					+ "&token=" + token + "&type=add&action=partner";
			saveInfoService.saveData("NearMe", "");
		} else {
			postdata_shopdetail = "appkey=" + Interfaces.appKey + "&id="
					+ getIntent().getStringExtra("id");
			postdata_collect = "appkey=" + Interfaces.appKey + "&id="
					+ getIntent().getStringExtra("id") + "&token=" + token
					+ "&type=add&action=partner";
		}
		timer = new Timer();
		// The first detail fetch runs on the timer thread 350 ms after setup; the intro tab cannot
		// be built before it finishes.
		timer.schedule(new ShopDetailTask(1), 350);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Collecting needs a non-empty token and loaded details whose returns is not "0"; without
		// a token a toast asks for login, and without usable details the tap does nothing.
		case R.id.btn_shop_detail_collect:
			if (!TextUtils.isEmpty(saveInfoService.getData("token"))) {
				if (shopDetailBean != null && !shopDetailBean.getReturns().equals("0")) {
					timer = new Timer();
					// Each tap starts a new Timer, so repeated taps send repeated collect
					// requests.
					timer.schedule(new ShopDetailTask(2), 0);
				}
			} else {
				ToastUtil.showToast("请用户先登录！", this);
			}
			break;
		case R.id.btn_shopdetail_1:// 商户介绍
			current = 0;
			changeBtnState(v);
			showFragmentById(current);
			break;
		case R.id.btn_shopdetail_2:// 商品列表
			current = 1;
			changeBtnState(v);
			showFragmentById(current);
			break;
		case R.id.btn_shopdetail_3:// 联系商户
			current = 2;
			changeBtnState(v);
			showFragmentById(current);
			break;
		case R.id.go_car:// 购物车
			// 检查登陆情况，如果没登陆，跳到登陆界面
			String token = new SaveInfoService(this).getData("token");

			// An empty token opens the login screen; any other token opens the shopping cart.
			if (StringUtils.isEmpty(token)) {
				Intent intent = new Intent(ShopDetailActivity.this,
						ActivityLogin.class);
				ShopDetailActivity.this.startActivity(intent);
			} else {
				Intent intent = new Intent(ShopDetailActivity.this,
						MemberShoppingCartActivity.class);
				ShopDetailActivity.this.startActivity(intent);
				// 已登陆，跳到购物车列表
			}
			break;
		case R.id.image_back:// 返回
			ShopDetailActivity.this.finish();
			break;
		}
	}

	/**
	 * Builds one transaction that shows the chosen tab's fragment and hides the other two that
	 * exist. Fragments are created on first use and kept, so coming back to a tab reuses the same
	 * instance. The intro fragment is created only once shopDetailBean is set; choosing tab 0
	 * before that shows nothing and only hides the others.
	 */
	public void showFragmentById(int i) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (i == 0) {
			if (introFragment != null) {
				ft.show(introFragment);
			} else if (shopDetailBean != null) {
				// 使用当前Activity的成员变量表示一个Fragment
				introFragment = new ShopdetailIntroFragment();
				Bundle args = new Bundle();
				// The banner is the second image entry, index 1; only the banner and content keys
				// with non-empty values are put into the arguments.
				if (shopDetailBean.getImg() != null
						&& !StringUtils.isEmpty(shopDetailBean.getImg()[1])) {
					args.putString("banner", shopDetailBean.getImg()[1]);
				}
				if (!StringUtils.isEmpty(shopDetailBean.getConcent())) {
					args.putString("content", shopDetailBean.getConcent());
				}
				introFragment.setArguments(args);
				ft.add(R.id.framelayout_shop_detail, introFragment);
			}
		} else if (introFragment != null) {
			ft.hide(introFragment);
		}
		if (i == 1) {
			if (productFragment != null) {
				ft.show(productFragment);
			} else {
				productFragment = new ShopdetailProductFragment();
				ft.add(R.id.framelayout_shop_detail, productFragment);
			}
		} else if (productFragment != null) {
			ft.hide(productFragment);
		}
		if (i == 2) {
			if (contactFragment != null) {
				ft.show(contactFragment);
			} else {
				contactFragment = new ShopdetailContactFragment();
				ft.add(R.id.framelayout_shop_detail, contactFragment);
			}
		} else if (contactFragment != null) {
			ft.hide(contactFragment);
		}
		// Details can arrive after the screen has stopped; the tabs then show on return.
		ft.commitAllowingStateLoss();
	}

	// 改变按钮背景和字体颜色
	public void changeBtnState(View v) {
		// Only Button children are restyled: the pressed one gets white text on themeColor and the
		// rest get themeColor text on white.
		for (int i = 0; i < linear_btns.getChildCount(); i++) {
			View view = linear_btns.getChildAt(i);
			if (view instanceof Button) {
				if (view.equals(v)) {
					((Button) view).setTextColor(Color.WHITE);
					((Button) view).setBackgroundColor(Color
							.parseColor(themeColor));
				} else {
					((Button) view)
							.setTextColor(Color.parseColor(themeColor));
					((Button) view).setBackgroundColor(Color.WHITE);
				}
			}
		}
	}

	@Override
	public void themeChange() {
		super.themeChange();
		// The title bar and the tab strip both take the theme color.
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
		linear_btns.setBackgroundColor(Color.parseColor(themeColor));
	}

	// 加载数据
	public void addDataShopdetail() {
		// Reached only through message 3, so shopDetailBean is non-null and the call is on the
		// main thread.
		imageLoader.displayImage(shopDetailBean.getLogo(), image_logo, options_logo);
		if (!TextUtils.isEmpty(shopDetailBean.getLevel())) {
			// Level 20 maps to diamond, 21 to platinum, 22 and every other number to gold; an
			// empty level leaves the badge unchanged.
			switch (Integer.valueOf(shopDetailBean.getLevel())) {
			case 20:
				image_level.setImageDrawable(getResources().getDrawable(
						R.drawable.level_diamond));
				break;
			case 21:
				image_level.setImageDrawable(getResources().getDrawable(
						R.drawable.level_platinum));
				break;
			case 22:
				image_level.setImageDrawable(getResources().getDrawable(
						R.drawable.leve_gold));
				break;
			default:
				image_level.setImageDrawable(getResources().getDrawable(
						R.drawable.leve_gold));
				break;
			}
		}
		tv_shopname.setText(shopDetailBean.getName());
		// Every successful load, including a pull-down reload, selects the products tab.
		current = 1;
		changeBtnState(btn_product);
		showFragmentById(current);
	}

	/**
	 * obtainMessage takes a pooled Message bound to the handler; sending it from the timer thread
	 * queues the work on the main thread.
	 */
	private void sendHandlerMessage(int what) {
		Message msg = shopDetailHandler.obtainMessage();
		msg.what = what;
		shopDetailHandler.sendMessage(msg);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView2 view) {
		// The reload starts at once on a new timer, and the header is marked complete right away
		// instead of when the fetch ends; the product list is refreshed only when its fragment is
		// visible.
		timer = new Timer();
		timer.schedule(new ShopDetailTask(1), 0);
		refreshView.onHeaderRefreshComplete();
		// 刷新商品列表
		if (productFragment != null && productFragment.isVisible()) {
			productFragment.updataList();
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView2 view) {
		// More products load only while the product tab is visible; the footer is marked complete
		// either way.
		if (productFragment != null && productFragment.isVisible()) {
			productFragment.addMore();
		}
		refreshView.onFooterRefreshComplete();
	}

	/**
	 * Type 1 fetches the merchant details and type 2 sends the collect request.
	 */
	private class ShopDetailTask extends TimerTask {
		private int type;

		public ShopDetailTask(int which) {
			type = which;
		}

		@Override
		public void run() {
			// 获取数据
			Looper.prepare();
			// The Looper prepared above lets ToastUtil be called from this timer thread.
			// Looper.loop() at the end serves what is queued, then returns, as it was told to quit.
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			// Progress is shown first, so for types 1 and 2 each path ends with exactly one
			// closing message, DISMISS or, after a good detail fetch, ADDATA_SHOPDETAIL.
			switch (type) {
			case 1:
				String result1 = getDateFromHttp.obtainDataForPost(
						Interfaces.URL_SHOPDETAIL, postdata_shopdetail);
				if (!TextUtils.isEmpty(result1)) {
					// Overwritten even when returns is "0", which then also blocks the collect
					// button until a later fetch succeeds.
					shopDetailBean = ParseData.parseShopDetail(result1);
					// 检测是否为空
					if (shopDetailBean != null) {
						if (shopDetailBean.getReturns().equals("0")) {
							ToastUtil.showToast(shopDetailBean.getMessage(), ShopDetailActivity.this);
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
						} else {
							sendHandlerMessage(MSG_ADDATA_SHOPDETAIL);
						}
					} else {
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					}
				} else {
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
				break;
			case 2:
				String result2 = getDateFromHttp.obtainDataForPost(
						Interfaces.URL_PDCCOLLECT, postdata_collect);
				if (!TextUtils.isEmpty(result2)) {
					shopCollectBean = ParseData.parsePdcCollect(result2);
					if (shopCollectBean != null) {
						// A returns of "0" shows the server's message; any other value shows the
						// fixed success text.
						if (shopCollectBean.getReturns().equals("0")) {
							ToastUtil.showToast(shopCollectBean.getMessage(), ShopDetailActivity.this);
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
						} else {
							ToastUtil.showToast("收藏成功!", ShopDetailActivity.this);
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
						}
					} else {
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					}
				} else {
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
				break;
			}
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	}
}
