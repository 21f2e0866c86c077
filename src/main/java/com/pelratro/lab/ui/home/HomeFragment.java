/*
 * Hosts the app's web UI in a CommonWebView and bridges it to native features. onCreateView builds
 * the view, starts the WebView and sends an asynchronous update-info request. onViewCreated then
 * picks the start URL from the launch intent, the saved state or the login page. Page scripts call
 * JsInterface for scanning, sharing, login storage, photo upload and external login. Results come
 * back through onActivityResult and OkHttp callbacks and re-enter the page as escaped javascript:
 * calls. Because the instance is retained, a Bundle snapshot of the WebView carries history across
 * view recreation, and a splash view covers the page until the first load settles.
 */
package com.pelratro.lab.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.activity.CaptureActivity;
import com.wellavia.apkandpatch.DialogActivity;
import com.wellavia.apkandpatch.http.HttpResult;
import com.pelratro.lab.common.net.downloader.api.UpdateAppInfoVo;
import com.pelratro.lab.R;
import com.pelratro.lab.common.app.AppConstants;
import com.pelratro.lab.common.app.AssetsConstants;
import com.pelratro.lab.common.base.BaseFragment;
import com.pelratro.lab.common.base.IHasWebView;
import com.pelratro.lab.persistent.LoginInfoManager;
import com.pelratro.lab.utils.AppPathUtils;
import com.pelratro.lab.utils.BitmapUtils;
import com.pelratro.lab.utils.Logger;
import com.pelratro.lab.utils.ResourceUtils;
import com.pelratro.lab.widget.dialog.CommonToast;
import com.pelratro.lab.widget.webview.CommonWebView;
import com.pelratro.lab.widget.webview.OnUrlLoadingListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class HomeFragment extends BaseFragment implements IHasWebView {

  private static final String TAG = HomeFragment.class.getSimpleName();
  /**
   * 相册选图标志
   */
  private static final int REQUEST_CODE_PHOTO = 1001;
  /**
   * 剪切标志
   */
  private static final int REQUEST_CODE_CROP = 1002;
  /**
   * 打开摄像头
   */
  private static final int REQUEST_FOR_CAMREA = 1003;
  /**
   * 二维码扫描的标志
   */
  public static final int REQUEST_CODE_SCAN = 1004;
  /**
   * The matching result is accepted only with resultCode 200, not RESULT_OK; see onActivityResult.
   */
  public static final int REQUEST_CODE_QINPING = 1005;
  //这个是请求轻聘Token的API Key
  private final static String API_KEY = "YOUR_API_KEY";
  // 用来标记是否是第一次加载页面，如果是，则后面要隐藏掉前景View。
  private boolean mIsFirstTimeEnter = true;
  // 用来判断页面是否加载正确,判断条件就是是否请求页面失败。
  private boolean mIsFirstLoadError = false;
  private CommonWebView mWebView;
  /**
   * Filled by saveWebViewState in onPause and onDestroyView and read back in onViewCreated; it
   * outlives the view because setRetainInstance keeps this object alive.
   */
  private Bundle mWebViewState;
  /**
   * Updated at the start of every page load and stored under CURRENT_URL so a restored view can
   * reload the same page.
   */
  private String mCurrentUrl;
  /**
   * Holds the delayed splash-hiding timer so onDestroyView can cancel it before the view goes
   * away.
   */
  private CompositeSubscription mCompositeSubscription;
  /**
   * Written by loadHistoryLoginInfo on the bridge thread and read later inside its posted
   * runnable.
   */
  private String usercode, password;
  /**
   * Milliseconds the splash stays after the first finished load before it is hidden.
   */
  private static final int DELAY_TIME = 1024;
  /**
   * Compared with history item titles in canGoBack to spot the login page.
   */
  private static final String LOGIN_PAGE_TITLE = "登录";
  /**
   * One client serves both the update check and the picture upload; it is built in onCreate, which
   * runs before onCreateView needs it.
   */
  private OkHttpClient mClient;
  private PopupWindow mPopupWindow;
  private View mForeground;
  private OnPopUpWindowListener mPUWListener;
  /**
   * Set by getCamera before the camera starts. It is reread when the camera result arrives, since
   * that result carries no image data of its own.
   */
  private Uri photoUri;
  /**
   * Set by cropImage as the crop output target and read when the crop result arrives.
   */
  private Uri cropUri;
  /**
   * Together with QINPING_PACKAGE this names an explicit component in another package, started by
   * jump2qinping.
   */
  private static final String QINPING_CLASS = "com.eshine.android.jobstudent.webview.ctrl" +
          ".AuthorizationActivity_";
  /**
   * Bundle key for the last URL, shared by onSaveInstanceState, saveWebViewState and
   * onViewCreated.
   */
  public static final String CURRENT_URL = "current url";
  private static final String QINPING_PACKAGE = "com.eshine.android.jobstudent";
  private static final String LOGIN_TOKEN = "token";
  /**
   * Data Uri of the launching activity's intent. When non-null it forces the login page, enables
   * token injection and changes back handling in canGoBack.
   */
  private Uri uri;
  /**
   * Token from the intent extra or the external login result; it is nulled once handed to the
   * page, so it is sent only once.
   */
  private String mToken;
  /**
   * Kept as the anchor view for the photo popup.
   */
  private View mRootView;

  public HomeFragment() {
    // Created once per fragment object; with a retained instance it outlives individual views,
    // which is why onDestroyView uses clear instead of unsubscribe.
    mCompositeSubscription = new CompositeSubscription();
  }

  public static HomeFragment newInstance() {
    Bundle args = new Bundle();
    HomeFragment fragment = new HomeFragment();
    fragment.setArguments(args);
    return fragment;
  }

  // 转义后再拼接进 javascript: 的字符串字面量，避免脚本注入
  private static String escapeJs(String value) {
    return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
            .replace("\n", "\\n").replace("\r", "\\r");
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The fragment object survives configuration changes, so mClient, mWebViewState and the flags
    // persist and this method runs once.
    setRetainInstance(true);
    initOkhttp();
  }

  private void initOkhttp() {
    mClient = new OkHttpClient.Builder()
            .connectTimeout(20,TimeUnit.SECONDS)
            .build();
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    mRootView=inflater.inflate(R.layout.fragment_home, container, false);
    mForeground = mRootView.findViewById(R.id.foreground);
    initView(mRootView);
    initWebView();
    getVersionDec();
    return mRootView;
  }

  private void jump2qinping() {
    // CookieManager is shared app-wide, so this also wipes the WebView's own session cookies
    // before the external login.
    CookieManager.getInstance().removeAllCookie();
    try {
      Intent intent = new Intent();
      intent.setClassName(QINPING_PACKAGE, QINPING_CLASS);
      intent.putExtra("apiKey", API_KEY);
      // If no installed activity matches the explicit component, startActivityForResult throws,
      // and the catch loads a web page instead, posted to the UI thread.
      startActivityForResult(intent, REQUEST_CODE_QINPING);
    } catch (Exception e) {
      e.printStackTrace();
      mWebView.post(new Runnable() {
        @Override
        public void run() {
          mWebView.loadUrl(AppConstants.JUMP_TO_QINPINGWO);
        }
      });
    }
  }

  /**
   * 得到更新Apk时需要的信息，包括更新日志等。
   */
  private void getVersionDec() {
    // The callbacks run on an OkHttp worker thread. A parsed response opens DialogActivity with
    // the update info, the APK URL and the download directory.
    Request request = new Request.Builder()
            .url(AppConstants.URL_GET_UPDATE_MSG)
            .build();
    mClient.newCall(request).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        Log.e(TAG, "onFailure: " +e.getMessage());
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        // The response body can be read only once, so it is kept in a local for both logging and
        // parsing.
        String string = response.body().string();
        Log.e(TAG, "response : "+ string);
        Gson gson = new Gson();
        // For a non-2xx response httpResult is null; the dereference inside the try then throws,
        // and the catch ends the handling without starting a dialog.
        HttpResult<UpdateAppInfoVo> httpResult = !response.isSuccessful() ? null : gson.fromJson(string, new TypeToken<HttpResult<UpdateAppInfoVo>>(){}.getType());
        try {
          UpdateAppInfoVo infovo = httpResult.result;
          Log.e(TAG, "onResponse: info ==>" + infovo.toString());
          Intent intent = new Intent(getActivity(), DialogActivity.class);
          intent.putExtra("UPDATE_DEC",infovo);
          intent.putExtra("DOWNLOAD_URL",AppConstants.URL_DONWLOAD_APK);
          intent.putExtra("SDCARD_DOWNLOAD", AppPathUtils.getInstance().getAPKDownloadDir());
          startActivity(intent);
        } catch (Exception e) {
          e.printStackTrace();
        }

      }
    });
  }


  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    // Starting URL: a launch Uri with the app's scheme always opens the login page. Otherwise the
    // retained bundle is restored first and savedInstanceState, if present, is restored over it.
    // The URL comes from savedInstanceState, then from the retained bundle (the login page when
    // its value is absent or null), and finally from the login page.
    super.onViewCreated(view, savedInstanceState);
    uri = getActivity().getIntent().getData();
    mToken = getActivity().getIntent().getStringExtra(LOGIN_TOKEN);
    String url;
    if (uri != null && uri.getScheme().trim().equals(ResourceUtils.getString(R.string.app_scheme))) {
      url = AppConstants.URL_LOGIN;
    } else {
      if (mWebViewState != null) {
        mWebView.restoreState(mWebViewState);
        resetScreenOrientation(mWebViewState.getString(CURRENT_URL));
      }
      if (savedInstanceState != null) {
        mWebView.restoreState(savedInstanceState);
        url = savedInstanceState.getString(CURRENT_URL);
      } else if (mWebViewState != null) {
        url = mWebViewState.getString(CURRENT_URL, AppConstants.URL_LOGIN);
      } else {
        url = AppConstants.URL_LOGIN;
      }
    }
    // loadUrl runs after any restoreState, so the chosen URL is loaded on top of the restored
    // history.
    mWebView.loadUrl(url);
  }

  private void resetScreenOrientation(final String url) {
  }

  private void initView(View view) {
    mWebView = (CommonWebView) view.findViewById(R.id.cwv_home);
    // Page scripts reach the bridge as window.jsInterface; only methods annotated with
    // @JavascriptInterface are callable.
    mWebView.addJavascriptInterface(new JsInterface(), "jsInterface");
    ImageView foreView = new ImageView(getActivity());
    foreView.setImageResource(R.mipmap.bg_splash);
    foreView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    foreView.setBackgroundResource(R.color.white);
    // The splash ImageView covers the web content until showForeViewContent(false) is called from
    // progress 100 or the first-entry timer.
    mWebView.setForeViewContent(foreView);
    mWebView.showForeViewContent(true);
  }

  private void initWebView() {
    mWebView.setLoadingListener(new OnUrlLoadingListener() {
      @Override
      public void onLoadStart(WebView view, String url, Bitmap favicon) {
        super.onLoadStart(view, url, favicon);
        mCurrentUrl = url;
        Log.e(TAG, "onLoadStart: " + url.toString());
      }

      @Override
      public void onLoadProgress(WebView view, int progress) {
        super.onLoadProgress(view, progress);
        // Hides the splash on any load that reaches full progress, not only the first one.
        if (progress == 100) {
          mWebView.showForeViewContent(false);
        }
      }

      @Override
      public void onLoadFinished(WebView view, String url) {
        super.onLoadFinished(view, url);
        // The token is injected only for an intent-launched session, with a non-blank token, on a
        // page whose URL equals the login URL exactly. Nulling it stops later loads of the login
        // page from sending it again.
        if ( uri != null && mToken != null && !mToken.trim().equals("") && url.equals(AppConstants.URL_LOGIN)) {
          Log.e(TAG, "token received");
          mWebView.loadUrl("javascript:QPGUserLogin('" + escapeJs(mToken) + "')");
          mToken = null;
        }
        if (mIsFirstTimeEnter) {
          // On first entry a DELAY_TIME timer fires once. The filter drops that emission once a
          // load error has been recorded; otherwise the splash is hidden and the first-entry flag
          // cleared on the main thread.
          Subscription subscription = Observable.timer(DELAY_TIME, TimeUnit.MILLISECONDS)
                  .subscribeOn(Schedulers.newThread())
                  .observeOn(AndroidSchedulers.mainThread())
                  .filter(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long aLong) {
                      return !mIsFirstLoadError;
                    }
                  })
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                      // Guards against the view field being unset when the delayed emission
                      // arrives.
                      if (mWebView != null) {
                        mWebView.showForeViewContent(false);
                        mIsFirstTimeEnter = false;
                      }
                    }
                  });
          mCompositeSubscription.add(subscription);
        }
      }

      @Override
      public void onLoadError(WebView view, int errorCode, String description, String failingUrl) {
        // During first entry the error is recorded so the pending timer keeps the splash up. Both
        // branches show the same connection message.
        if (mIsFirstTimeEnter) {
          showToast(getActivity().getString(R.string.check_inernet_connect));
          mIsFirstLoadError = true;
        } else {
          showToast(getString(R.string.check_inernet_connect));
        }
      }
    });
  }


  @Override
  public boolean canGoBack() {
    boolean bResult = false;
    WebBackForwardList webBackForwardList=mWebView.copyBackForwardList();
    WebHistoryItem webHistoryItem=webBackForwardList.getCurrentItem();
    if (uri!=null && webHistoryItem.getUrl().contains(AppConstants.URL_HOME)) {
      return bResult;
    } else if (webBackForwardList.getCurrentIndex() > 1) {
      WebHistoryItem historyItem = webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex() - 1);
      if (historyItem != null && historyItem.getUrl() != null && (historyItem.getUrl().equals(AppConstants.URL_LOGIN)
              || LOGIN_PAGE_TITLE.equals(historyItem.getTitle()) || LOGIN_PAGE_TITLE.equals(webHistoryItem.getTitle()))) {
        return bResult;
      } else {
        bResult = mWebView.canGoBack();
      }
    } else {
      bResult = mWebView.canGoBack();
    }
    return bResult;
  }

  @Override
  public void goBack() {
    // IHasWebView pairs this with canGoBack; it steps back without any check of its own.
    mWebView.goBack();
  }

  @Override
  public void onResume() {
    super.onResume();
    mWebView.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Pausing also snapshots the WebView so the retained bundle holds the latest history.
    mWebView.onPause();
    saveWebViewState();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Guards against a save arriving when no view was created.
    if (mWebView != null) {
      outState.putString(CURRENT_URL, mCurrentUrl);
      mWebView.saveState(outState);
    }
  }

  @Override
  public void onDestroyView() {
    if (mCompositeSubscription != null && !mCompositeSubscription.isUnsubscribed()) {
      // clear unsubscribes the pending timers but leaves the composite usable for the next view.
      mCompositeSubscription.clear();
    }
    saveWebViewState();
    super.onDestroyView();
  }

  private void saveWebViewState() {
    // A new Bundle replaces the previous snapshot on each call; mWebView must already be set.
    mWebViewState = new Bundle();
    mWebViewState.putString(CURRENT_URL, mCurrentUrl);
    mWebView.saveState(mWebViewState);
  }

  /**
   * The WebView invokes these methods on its own bridge thread rather than the UI thread, so each
   * method that touches views posts its work.
   */
  public class JsInterface {

    @JavascriptInterface
    public void scanQRCode() {
      Intent intent = new Intent(getActivity(), CaptureActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivityForResult(intent, REQUEST_CODE_SCAN);
    }

    @JavascriptInterface
    public void showHtml(final String html) {
      mWebView.post(new Runnable() {
        @Override
        public void run() {
          new AlertDialog.Builder(getActivity())
                  .setTitle("HTML")
                  .setMessage(html)
                  .setPositiveButton(android.R.string.ok, null)
                  .setCancelable(false)
                  .create()
                  .show();
        }
      });
    }

    @JavascriptInterface
    public void saveLoginInfo(String userCode, String pwd) {
      LoginInfoManager manager = LoginInfoManager.getInstance();
      manager.setUserCodeNPass(mContext, userCode, pwd);
      mWebView.post(new Runnable() {
        @Override
        public void run() {
          mWebView.clearHistory();
        }
      });
    }

    @JavascriptInterface
    public void loadHistoryLoginInfo() {
      Pair<String, String> pair = LoginInfoManager.getInstance().getUserCodeNPass();
      usercode = pair.first;
      password = pair.second;
      if (usercode != null && password != null) {
        mWebView.post(new Runnable() {
          @Override
          public void run() {
            // 只交给本应用自己的页面
            String page = mWebView.getUrl();
            if (page != null && page.startsWith(AppConstants.URL_INDEX)) {
              mWebView.loadUrl("javascript:loadHistoryAccount( '" + escapeJs(usercode) + "','" + escapeJs(password) + "')");
            }
          }
        });
      }
    }

    @JavascriptInterface
    public void clearHistory() {
      mWebView.post(new Runnable() {
        @Override
        public void run() {
          mWebView.clearHistory();
        }
      });
    }

    @JavascriptInterface
    public void logout() {}

    @JavascriptInterface
    public void uploadHeader() {
      View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_photo_selector, null);
      mPUWListener = new OnPopUpWindowListener();
      view.findViewById(R.id.tv_camera).setOnClickListener(mPUWListener);
      view.findViewById(R.id.tv_photo).setOnClickListener(mPUWListener);
      mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
              .LayoutParams.WRAP_CONTENT, true);
      mPopupWindow.setAnimationStyle(R.style.popupWindow_animation);
      mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          mPopupWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
          mForeground.setVisibility(View.VISIBLE);
        }
      });
      mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
          getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              mForeground.setVisibility(View.GONE);
            }
          });

        }
      });
    }

    @JavascriptInterface
    public void share2friendsByMessage() {
      String body = getString(R.string.share_text);
      Uri smsToUri = Uri.parse("smsto:");
      Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
      mIntent.putExtra("sms_body", body);
      mIntent.putExtra(Intent.EXTRA_TEXT, body);
      startActivity(mIntent);
    }

    @JavascriptInterface
    public void share2friendsByOthers() {
      String text = getString(R.string.share_text);
      String siteUrl = getString(R.string.share_website);

      // 初始化ShareSDK
      ShareSDK.initSDK(getActivity());
      OnekeyShare oks = new OnekeyShare();
      //关闭sso授权
      oks.disableSSOWhenAuthorize();
      // title标题
      oks.setTitle(getString(R.string.app_name));
      // titleUrl是标题的网络链接
      oks.setTitleUrl(siteUrl);
      // text是分享文本
      oks.setText(text);
      //分享网络图片
      oks.setImageUrl("http://img.wdjimg" + "" +
              ".com/mms/icon/v1/0/47/8cf73fb7820bd10f39dfaf476efec470_256_256.png");
      // 分享链接
      oks.setUrl(siteUrl);
      // comment是我对这条分享的评论
      oks.setComment(text);
      // site是分享此内容的网站名称
      oks.setSite(getString(R.string.app_name));
      // siteUrl是分享此内容的网站地址
      oks.setSiteUrl(siteUrl);

      // 启动分享GUI
      oks.show(getActivity());
    }

    @JavascriptInterface
    public String getAppVersion() {
      return "1.0.1";
    }

    @JavascriptInterface
    public void downloadApp(String url) {
      Intent intent = new Intent();
      intent.setAction("android.intent.action.VIEW");
      Uri content_url = Uri.parse(url);
      intent.setData(content_url);
      startActivity(intent);
    }

    @JavascriptInterface
    public void thirdPartLogin() {
      // The page's third-party login entry point, which goes to jump2qinping.
      Log.e(TAG, "thirdPartLogin: it is jump2qinpingwo" );
      jump2qinping();
    }
  }

  private void getCamera() {
    Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    // The file name comes from the current time to the second, so two captures in the same second
    // map to the same file.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
    java.util.Date date = new java.util.Date(System.currentTimeMillis());
    String filename = sdf.format(date);
    File file = new File(BitmapUtils.CAMERAPATH, "IMG_" + filename + ".jpg");
    photoUri = Uri.fromFile(file);
    // With EXTRA_OUTPUT set, the image is written to photoUri, and the crop step reads it from
    // there.
    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
    startActivityForResult(openCameraIntent, REQUEST_FOR_CAMREA);
  }

  private void getPhoto() {
    // The selected content Uri arrives in onActivityResult under REQUEST_CODE_PHOTO and goes
    // straight to cropImage.
    Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
    openAlbumIntent.setType("image/*");
    startActivityForResult(openAlbumIntent, REQUEST_CODE_PHOTO);
  }

  private void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
    Intent intent = new Intent("com.android.camera.action.CROP");
    // A resolvable file path is passed as a file Uri; otherwise the original Uri is handed to the
    // crop activity unchanged.
    String path = BitmapUtils.getPath(getActivity(), uri);
    if (path != null) {
      File file = new File(path);
      Uri fileUri = Uri.fromFile(file);
      intent.setDataAndType(fileUri, "image/*");
    } else {
      intent.setDataAndType(uri, "image/*");
    }
    intent.putExtra("crop", "true");
    // Matching device models get a near-square 9998:9999 ratio instead of 1:1.
    if (Build.MODEL.contains("HUAWEI")) {
      intent.putExtra("aspectX", 9998);
      intent.putExtra("aspectY", 9999);
    } else {
      intent.putExtra("aspectX", 1);
      intent.putExtra("aspectY", 1);
    }
    intent.putExtra("outputX", outputX);
    intent.putExtra("outputY", outputY);
    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
    File file = new File(AppPathUtils.getInstance().getAppImgCache(), "IMG_" + System
            .currentTimeMillis() + ".jpg");
    // The output goes to the app image cache under a millisecond-stamped name; cropUri keeps it
    // for the REQUEST_CODE_CROP result.
    cropUri = Uri.fromFile(file);
    intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
    startActivityForResult(intent, requestCode);

  }

  public class OnPopUpWindowListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
      // Any other view id skips both branches, but the popup is still dismissed below, which fires
      // the listener that hides the foreground.
      switch (v.getId()) {
        case R.id.tv_photo:
          getPhoto();
          break;
        case R.id.tv_camera:
          getCamera();
          break;
      }
      if (mPopupWindow.isShowing()) {
        mPopupWindow.dismiss();
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Chain for successful results: photo and camera both lead to a 400x400 crop, and the crop is
    // compressed and uploaded. A scan result is injected into the page instead.
    if (resultCode == Activity.RESULT_OK) {
      if (requestCode == REQUEST_CODE_SCAN) {
        Bundle bundle = data.getExtras();
        String scanResult = bundle.getString("result");
        mWebView.loadUrl("javascript:goSuppliesInfo(" + "'" + escapeJs(scanResult) + "'" + ")");
      }
      if (requestCode == REQUEST_CODE_PHOTO) {
        Uri uri = data.getData();
        Logger.e(TAG, "Uri:" + uri.toString());
        cropImage(uri, 400, 400, REQUEST_CODE_CROP);
      } else if (requestCode == REQUEST_CODE_CROP) {
        // Any exception while compressing or starting the upload shows the retry toast instead of
        // propagating.
        try {
          File file = BitmapUtils.comp(BitmapUtils.getPath(getActivity(), cropUri), "IMG_" +
                  System.currentTimeMillis() + ".jpeg");
          uploadHeadPic(file);
        } catch (Exception e) {
          CommonToast.showToast("上传失败，请稍后重试！");
          e.printStackTrace();
        }
      } else if (requestCode == REQUEST_FOR_CAMREA) {
        cropImage(photoUri, 400, 400, REQUEST_CODE_CROP);
      }
    } else if (resultCode == 200 && requestCode == REQUEST_CODE_QINPING) {
      mToken = data.getStringExtra("token");
      Log.e(TAG, "run: token received");
      mWebView.post(new Runnable() {
        @Override
        public void run() {
          mWebView.loadUrl("javascript:QPGUserLogin('" + escapeJs(mToken) + "')");
          mToken=null;
        }
      });

    }
  }

  private void uploadHeadPic(File file) {
    // Sends a multipart form with the image under pictureFile plus the fixed fields body and
    // versionName.
    MultipartBody.Part part = MultipartBody.Part.createFormData("pictureFile", file.getName(),
            RequestBody.create(MediaType.parse("application/octet-stream"), file));
    MultipartBody.Builder requestbody = new MultipartBody.Builder().setType(MultipartBody.FORM);
    requestbody.addPart(part)
            .addFormDataPart("body", "1")
            .addFormDataPart("versionName", "lab");
    Request request = new Request.Builder()
            .url(AssetsConstants.APP_URL + "picServerCtrl/uploadPicture")
            .post(requestbody.build())
            .build();
    mClient.newCall(request).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        showToast("上传失败！");
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        Gson gson = new Gson();
        final HttpResult<HashMap<String, String>> httpResult = !response.isSuccessful() ? null : gson.fromJson(response.body()
                .string(), new TypeToken<HttpResult<HashMap<String,String>>>(){}.getType());
        // Both a non-2xx response and a missing result map end in the same failure toast.
        if (httpResult == null || httpResult.result == null) {
          showToast("上传失败！");
          return;
        }
        Log.e(TAG, "onResponse: "+ httpResult.result.get("id")+httpResult.result.get("netWorkPath"));
        // The OkHttp callback runs off the UI thread, so the page callback with id and netWorkPath
        // is posted; missing keys reach the page as null text via escapeJs.
        mWebView.post(new Runnable() {
          @Override
          public void run() {
            mWebView.loadUrl("javascript:callback('" + escapeJs(httpResult.result.get("id")) + "','" +
                    escapeJs(httpResult.result.get("netWorkPath")) + "')");
          }
        });
      }
    });
  }
}
