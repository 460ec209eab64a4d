/*
 * Shows a welcome screen on launch and then sends the user to an advert screen or the main screen.
 * It registers with the XG push service and sets the layout. If the network is up, it waits two
 * seconds and fetches the home advert on a worker thread. When the advert has a first "bigpic"
 * URL, the image is looked up in three places in turn: a soft-reference memory cache, the app's
 * private files, and finally a download on a shared five-thread pool. The image is stored on the
 * advert and in the static mBitmap before AdHomeActivity starts. No network, a failed fetch or an
 * empty advert all lead to MainActivity. Worker threads report back through Handlers created on
 * the main thread, so each screen change runs there.
 */
package com.mirivio.one_card;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.mirivio.one_card.bean.Advert;
import com.mirivio.one_card.bean.Users;
import com.mirivio.one_card.tool.ApiClient;
import com.mirivio.one_card.tool.AppContext;
import com.mirivio.one_card.tool.AppException;
import com.mirivio.one_card.tool.FileUtils;
import com.mirivio.one_card.tool.ImageUtils;
import com.mirivio.one_card.tool.StringUtils;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Suppresses the lint warning for the anonymous Handler subclasses below, each of which holds an
 * implicit reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class WelcomeActivity extends Activity {
	private ProgressDialog mProgress = null;
	/**
	 * Set when the advert reply arrives; loadBitmap and the download handler call setBitmap on it,
	 * so it must be non-null before they run.
	 */
	private Advert advert = null;
	private Users mUsers = null;
	private boolean isRegistered = false;
	private boolean toUserCenter = false;// 是否跳转到用户中心
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context is used for push registration and the service start, so they are
		// not tied to this activity.
		context = getApplicationContext();
		initXGpush();
		setContentView(R.layout.activity_welcome);
		// setHandler assigns moHandler before loadCfg starts the delayed thread, because that
		// thread posts to moHandler.
		setHandler();
	}

	/**
	 * 信鸽推送方法注册
	 */
	private void initXGpush() {
		XGPushConfig.enableDebug(this, true);
		XGPushManager.registerPush(context);
		Intent intent = new Intent(context, XGPushService.class);
		context.startService(intent);
		Log.d("zjsan", "token:" + XGPushConfig.getToken(context));
	}

	/**
	 * 有广告，初始化首页
	 */
	private void initHomeAd() {
		// initHomeAd runs inside moHandler on the main thread, so this Handler binds to the main
		// looper and the fetch result is handled there.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// what carries the advert's status code. 1 shows the ad, 0 goes straight to main,
				// and -1 is the fetch thread's AppException; any other code is ignored.
				if (msg.what == 1) {
					advert = (Advert) msg.obj;
					// Only the first picture's "bigpic" entry is used. An empty list or an empty
					// URL skips the ad.
					if (advert.getAdPicList().size() == 0
							|| StringUtils.isEmpty(advert.getAdPicList().get(0)
									.get("bigpic"))) {
						// 进入主页面
						startMainActivity();
					} else {
						// loadBitmap is then called with width and height 0, which downloadBitmap
						// treats as "do not scale", and with the progress dialog on.
						imgUrl = advert.getAdPicList().get(0).get("bigpic");
						Log.d("myDebug", "欢迎页面imageUrl:" + imgUrl);
						// 跳转到广告页面
						loadBitmap(imgUrl, 0, 0, true);
					}

				} else if (msg.what == -1) {
					// 提示加载失败
					AppException e = (AppException) msg.obj;
					e.makeToast(WelcomeActivity.this);
					// 进入主页面
					startMainActivity();

				} else if (msg.what == 0) {
					// 进入主页面
					startMainActivity();
				}
			}
		};
		loadHomeAd(handler);// 加载广告数据
	}

	/**
	 * 加载首页广告页面数据
	 */
	private void loadHomeAd(final Handler handler) {
		// 获取appContext
		AppContext ac = (AppContext) getApplication();
		// 先判断网络是否正常
		if (ac.isNetworkConnected() == false) {
			// When offline, the advert fetch is skipped entirely.
			Toast.makeText(this, getString(R.string.network_not_connected),
					Toast.LENGTH_LONG).show();
			// 进入主页面
			startMainActivity();
		} else {
			new Thread() {
				@Override
				public void run() {

					AppContext ac = (AppContext) getApplication();
					Message msg = new Message();
					try {
						Advert advert = ac.getAdvert(1, 1, 1);
						// 将状态码赋值给what
						msg.what = advert.getCode();
						msg.obj = advert;
					} catch (AppException e) {
						e.printStackTrace();
						// -1 marks a local failure, and the exception is passed along so the
						// handler can show its toast.
						msg.what = -1;
						msg.obj = e;
					}
					// 发送消息给主线程
					handler.sendMessage(msg);
				}
			}.start();
		}
	}

	/** 配置数据处理句柄 **/
	private Handler moHandler = null;

	/** welcome启动请求 **/
	private static final int WELCOME_START_REQUEST = 0;

	/**
	 * 创建消息处理
	 **/
	private void setHandler() {
		moHandler = new Handler() {

			@Override
			public void handleMessage(Message poMsg) {

				switch (poMsg.what) {
				// WELCOME_START_REQUEST (0) is the only request handled; other values are dropped.
				case WELCOME_START_REQUEST:
					// 启动
					initHomeAd();
					break;
				default:
					break;
				}
			}

		};
		// 读取配置信息
		loadCfg();
	}

	/**
	 * 读取配置信息
	 **/
	private void loadCfg() {
		// 获取appContext
		AppContext ac = (AppContext) getApplication();
		// 先判断网络是否正常
		if (ac.isNetworkConnected() == false) {
			Toast.makeText(this, getString(R.string.network_not_connected),
					Toast.LENGTH_LONG).show();
			// 进入主页面
			startMainActivity();
		} else {
			// 延迟2秒，加载欢迎页面
			new Thread() {
				public void run() {

					try {
						// The 2000 ms pause keeps the welcome layout on screen. An interrupt
						// simply ends the wait early.
						Thread.sleep(2000);
					} catch (InterruptedException e) {
					}

					Message loMsg = new Message();
					loMsg.what = WELCOME_START_REQUEST;
					// Posting back to the main thread is required: initHomeAd constructs a
					// Handler, which needs a thread with a Looper.
					moHandler.sendMessage(loMsg);
				};
			}.start();
		}
	}

	/**
	 * 跳转到广告页面
	 * */
	private void startAdHomeActivity(Bitmap bitmap) {
		// Only advert goes into the intent. The bitmap reaches the next screen through
		// advert.setBitmap and the static mBitmap, both set before this call.
		Intent loIntent = new Intent();
		loIntent.setClass(this, AdHomeActivity.class);
		loIntent.putExtra("advert", advert);
		// finish() after startActivity removes the welcome screen from the back stack, so Back
		// does not return to it.
		startActivity(loIntent);
		// 关闭Welcome
		finish();
	}

	/**
	 * 跳转到主页面
	 * */
	private void startMainActivity() {
		Intent loIntent = new Intent();
		loIntent.setClass(this, MainActivity.class);
		startActivity(loIntent);
		// 关闭Welcome
		finish();
	}

	// 开始加载网络图片
	// /imageUrl图片的url地址
	// /width:需要显示的宽度
	// /height显示的高度
	// /isShowDialog是否显示进度条
	public void loadBitmap(String imageUrl, int width, int height,
			boolean isShowDialog) {
		// 先从我们的内存缓存中拿图片
		Bitmap bitmap = getBitmapFromCache(imageUrl);

		// Lookup order is memory cache first, then the private file, then a download. Each hit
		// jumps straight to the advert screen.
		if (bitmap != null) { // 有缓存，直接显示
			advert.setBitmap(bitmap);
			// 跳转到广告页面
			mBitmap = bitmap;
			if (mBitmap != null) {
				Log.d("myDebug", "显示缓存图片");
			}
			startAdHomeActivity(bitmap);
		} else { // 无缓存，从本地文件或网络上获取
			// 判断本地文件中是否有缓存
			String filename = FileUtils.getFileName(imageUrl);
			// Uses getFilesDir, the same directory openFileInput reads, so getBitmap needs only
			// the file name.
			String filepath = getFilesDir() + File.separator + filename;
			File file = new File(filepath);
			if (file.exists()) {
				// 直接用缓存显示
				Bitmap localBitmap = getBitmap(this, filename);
				advert.setBitmap(localBitmap);
				// 跳转到广告页面
				mBitmap = localBitmap;
				if (mBitmap != null) {
					startAdHomeActivity(mBitmap);
				} else {// 缓存文件无法解码，重新下载
					// A file that exists but decodes to null is downloaded again and overwritten.
					queueJob(imageUrl, width, height, isShowDialog);
				}
				Log.d("myDebug", "加载SD卡中的图片缓存");
			} else {// 重新下载
				// 使用线程池下载
				Log.d("myDebug", "线程加载网络图片");
				queueJob(imageUrl, width, height, isShowDialog);
			}
		}
	}

	/**
	 * 从应用私有文件目录中读取缓存的图片
	 */
	public static Bitmap getBitmap(Context context, String fileName) {
		// Returns null when the file is missing or decoding runs out of memory; both errors are
		// only printed.
		FileInputStream fis = null;
		Bitmap bitmap = null;
		try {
			fis = context.openFileInput(fileName);
			BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
			bitmap = BitmapFactory.decodeStream(fis, null, bmpFactoryOptions);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} finally {
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return bitmap;
	}

	/**
	 * Static, so the chosen image outlives this activity after finish().
	 */
	public static Bitmap mBitmap = null;
	private String imgUrl;
	private SharedPreferences pref;

	private Context mContext;

	/** 软引用内存缓存 */
	private static HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();
	/** 固定线程的线程池对象。包含了5个线程。 */
	private static ExecutorService pool = Executors.newFixedThreadPool(5);
	/** 图片和url绑定的Map */
	private static Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	/**
	 * A SoftReference can be cleared by the garbage collector, so the key may be present while
	 * get() returns null. loadBitmap then falls back to the file.
	 */
	public Bitmap getBitmapFromCache(String url) {
		Bitmap bitmap = null;
		// 从缓存中获取图片
		if (cache.containsKey(url)) {
			bitmap = cache.get(url).get();
		}

		return bitmap;
	}

	/**
	 * 用线程池下载图片
	 * 
	 * @param url
	 *            图片连接地址
	 * @param width
	 *            当前需要显示的宽度
	 * @param height
	 *            当前需要显示的高度
	 * @param isShowDialog
	 *            是否显示进度框
	 */
	public void queueJob(final String url, final int width, final int height,
			boolean isShowDialog) {
		// 显示进度条
		if (isShowDialog) {
			// An indeterminate, cancelable dialog that is dismissed when the download message
			// arrives.
			mProgress = ProgressDialog.show(this, null, "加载中···", true, true);
		}

		// queueJob is only reached from main-thread handlers, so this Handler delivers the result
		// on the main thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// 去除等待条
				if (mProgress != null)
					mProgress.dismiss();

				// 保存到本地文件
				if (msg.obj != null) {
					try {
						// Saved under the same name that loadBitmap checks, so a later launch
						// finds it in the file tier.
						ImageUtils.saveImage(WelcomeActivity.this,
								FileUtils.getFileName(url), (Bitmap) msg.obj);
					} catch (IOException e) {
						e.printStackTrace();
					}
					advert.setBitmap((Bitmap) msg.obj);
					// 跳转到广告页面
					mBitmap = (Bitmap) msg.obj;
					if (mBitmap != null) {
						Log.d("myDebug", "线程加载网络图片成功");
					}
					// 显示图片
					startAdHomeActivity(mBitmap);
				}
			}
		};

		// 线程池处理下载
		pool.execute(new Runnable() {
			public void run() {
				// Only obj is filled in; what stays at its default because the handler looks only
				// at obj.
				Message message = Message.obtain();
				Bitmap bitmap = downloadBitmap(url, width, height);

				message.obj = bitmap;
				handler.sendMessage(message);
			}
		});
	}

	/**
	 * 下载单张图片
	 */
	private Bitmap downloadBitmap(String url, int width, int height) {
		Bitmap bitmap = null;
		try {
			// The image is scaled only when both sizes are positive, then cached under its URL, so
			// a later call in the same process hits the memory tier.
			bitmap = ApiClient.getNetBitmap(url);

			// 压缩图片
			if (width > 0 && height > 0) {
				bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
			}
			// 加入到内存缓存中
			cache.put(url, new SoftReference<Bitmap>(bitmap));

		} catch (AppException e) {
			// On failure bitmap stays null and the main activity is started from here instead.
			e.printStackTrace();
			// 进入主页面
			startMainActivity();
		}

		return bitmap;
	}

	/** 获取用户信息 */
	private void getUserInfo() {
		// 获取appContext
		AppContext ac = (AppContext) getApplication();
		// 先判断网络是否正常
		if (ac.isNetworkConnected() == false) {
			Toast.makeText(this, getString(R.string.network_not_connected),
					Toast.LENGTH_LONG).show();
		} else {
			// 获取用户信息
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// 1 means readUserInfo found a stored user object; loading then continues with
					// the advert.
					if (msg.what == 1) {
						mUsers = (Users) msg.obj;
						initHomeAd();
					} else if (msg.what == -1) {

						Log.d("myDebug", "测试读取用户信息Handler");
						// 判断是否已注册
						pref = getSharedPreferences("park_car_set", MODE_PRIVATE);
						isRegistered = pref.getBoolean("isRegistered", false);

						// An unregistered user is sent to the user center with a toast. When the
						// flag is true, nothing further happens here.
						if (!isRegistered) {
							Log.d("myDebug", "没有注册过");
							// 跳转到个人中心
							toUserCenter = true;

							Toast.makeText(WelcomeActivity.this,
									"请您先注册才可以使用", Toast.LENGTH_LONG).show();
							Intent intent = new Intent(WelcomeActivity.this,
									UserCenterActivity.class);
							startActivity(intent);
							finish();
						}
					}
				}
			};
			// 调用readUserInfo
			readUserInfo(handler);

		}
	}

	/** 读取用户信息 */
	private void readUserInfo(final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				AppContext ac = (AppContext) getApplication();
				Message msg = new Message();
				// The object stored under "userinfo" is cast to Users; null signals that no user
				// was saved.
				Users users = (Users) ac.readObject("userinfo");
				if (users != null) {
					msg.what = 1;
					msg.obj = users;
				} else {
					// -1 is sent with a null obj; the handler relies on the preference flag, not
					// on obj.
					msg.what = -1;
					msg.obj = users;
				}
				// 发送消息给主线程
				handler.sendMessage(msg);
			}
		}.start();

	}
}
