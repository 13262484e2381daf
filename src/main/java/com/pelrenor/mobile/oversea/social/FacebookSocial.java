/*
 * Wraps the Facebook share dialog to share a link, a single photo, a video or several photos, and
 * reports each outcome through an ApiCallBack with FACEBOOK_SHARE_* status codes. Each public
 * share method validates its input and checks that the dialog can show. It then lazily creates the
 * shared CallbackManager, builds a new ShareDialog on FunSDK's current activity, registers a
 * result callback and shows the content. Results arrive only when the host activity forwards its
 * onActivityResult into this class's onActivityResult, which feeds the CallbackManager. Remote
 * photo URLs are downloaded first and then shared again from the local file.
 */
package com.pelrenor.mobile.oversea.social;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.pelrenor.mobile.base.Constants;
import com.pelrenor.mobile.base.FunSDK;
import com.pelrenor.mobile.callback.ApiCallBack;
import com.pelrenor.mobile.utils.DownloadUtil;
import com.pelrenor.mobile.utils.FileUtils;
import com.pelrenor.mobile.utils.LogUtil;

import java.io.File;
import java.util.List;

/**
 * FACEBOOK sdk 组件socials 功能定制封装
 */
public class FacebookSocial {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static FacebookSocial mInstance;
    /**
     * Shared by every dialog registered here. It is created on the first share or the first
     * onActivityResult and then kept for the life of the singleton.
     */
    private CallbackManager mCallbackManager;
    /**
     * This tag and the two below are passed to registerCallback as the postType; only PHOTO
     * changes behaviour on error.
     */
    private final int PHOTO = 1;
    private final int LINK = 2;
    private final int VIDEO = 3;

    /**
     * Request code passed in registerCallback and checked in onActivityResult.
     */
    public static final int FACEBOOK_SOCIAL_REQUEST_CODE = 0x1;

    private FacebookSocial() {
    }

    public static FacebookSocial getInstance() {
        if (mInstance == null) {
            mInstance = new FacebookSocial();
        }
        return mInstance;
    }

    /**
     * FB 分享默认回调
     */
    private void initFacebook() {
        if (mCallbackManager == null) {
            mCallbackManager = CallbackManager.Factory.create();
        }
    }


    /**
     * The check uses ShareLinkContent for every share type. When it fails, this method reports
     * FACEBOOK_SHARE_FAIL itself, so callers only need to return.
     */
    private boolean canShow(ApiCallBack<String> apiCallBack) {
        boolean canShow = ShareDialog.canShow(ShareLinkContent.class);
        if (!canShow) {
            LogUtil.d("shareDialog can not show");
            apiCallBack.onFinished(Constants.StatusCode.FACEBOOK_SHARE_FAIL, "shareDialog can not show");
            return false;
        }
        return true;
    }

    /**
     * FB 分享链接
     *
     * @param contentUrl url
     * @param quote      内容
     * @param apiCallBack  回调
     */
    public void shareLink(String contentUrl, String quote, ApiCallBack<String> apiCallBack) {
        if (TextUtils.isEmpty(contentUrl)) {
            apiCallBack.onFinished(Constants.StatusCode.FACEBOOK_SHARE_FAIL, "contentUrl 不能为空");
            return;
        }
        if (!canShow(apiCallBack)) {
            return;
        }

        // The manager must exist before registerCallback, because it is handed to
        // dialog.registerCallback.
        initFacebook();
        ShareDialog shareDialog = new ShareDialog(FunSDK.getInstance().getActivity());
        // The callback is registered before show, so the dialog's result is routed to this
        // apiCallBack.
        registerCallback(shareDialog, apiCallBack, LINK, null);
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
        builder.setContentUrl(Uri.parse(contentUrl));
        // The quote is set only when non-empty; otherwise the link is shared without one.
        if (!TextUtils.isEmpty(quote)) {
            builder.setQuote(quote);
        }
        shareDialog.show(builder.build());
    }

    /**
     * FB 分享发图
     *
     * @param imgPath     图片地址
     * @param apiCallBack 结果回调
     */
    public void sharePhoto(String imgPath, ApiCallBack<String> apiCallBack) {
        if (TextUtils.isEmpty(imgPath)) {
            apiCallBack.onFinished(Constants.StatusCode.FACEBOOK_SHARE_FAIL, "imgPath 不能为空");
            return;
        }
        if (!canShow(apiCallBack)) {
            return;
        }

        // A path starting with "http" is treated as remote. The image is downloaded and this method
        // runs again with the local path.
        if (imgPath.startsWith("http")) {
            showHttpPic(imgPath, apiCallBack);
            return;
        }

        initFacebook();

        // The same URI is kept for the Facebook-app fallback that registerCallback runs on a photo
        // error.
        Uri fileUri = FileUtils.getUriForFile(imgPath);
        ShareDialog shareDialog = new ShareDialog(FunSDK.getInstance().getActivity());
        registerCallback(shareDialog, apiCallBack, PHOTO, fileUri);
        SharePhoto.Builder builder = new SharePhoto.Builder();
        builder.setImageUrl(fileUri);
        SharePhoto sharePhoto = builder.build();
        SharePhotoContent.Builder contentBuilder = new SharePhotoContent.Builder();
        contentBuilder.addPhoto(sharePhoto);
        shareDialog.show(contentBuilder.build());
    }

    private void showHttpPic(String imgUrl, ApiCallBack<String> apiCallBack) {
        // On SUCCESS, msg carries the downloaded file's local path. That path takes the local
        // branch of sharePhoto, so the re-entry happens once per remote URL.
        DownloadUtil.downloadImagesByUrl(imgUrl, new ApiCallBack<String>() {
            @Override
            public void onFinished(int code, String msg) {
                if (code == Constants.StatusCode.SUCCESS) {
                    sharePhoto(msg, apiCallBack);
                } else {
                    apiCallBack.onFinished(Constants.StatusCode.FACEBOOK_SHARE_FAIL, "download error");
                }
            }
        });
    }

    /**
     * FB 发布视频
     *
     * @param videoPath   本地路径
     * @param apiCallBack 回调
     */
    public void shareVideo(String videoPath, ApiCallBack<String> apiCallBack) {
        if (TextUtils.isEmpty(videoPath)) {
            apiCallBack.onFinished(Constants.StatusCode.FACEBOOK_SHARE_FAIL, "videoPath 不能为空");
            return;
        }
        if (!canShow(apiCallBack)) {
            return;
        }
        initFacebook();

        ShareDialog shareDialog = new ShareDialog(FunSDK.getInstance().getActivity());
        registerCallback(shareDialog, apiCallBack, VIDEO, null);
        ShareVideo.Builder builder = new ShareVideo.Builder();
        builder.setLocalUrl(Uri.fromFile(new File(videoPath)));
        ShareVideo shareVideo = builder.build();
        ShareVideoContent.Builder contentBuilder = new ShareVideoContent.Builder();
        contentBuilder.setVideo(shareVideo);
        shareDialog.show(contentBuilder.build());

    }

    /**
     * FB 发布多图
     *
     * @param imgPathList path
     * @param apiCallBack 回调
     */
    public void shareMedium(List<String> imgPathList, ApiCallBack<String> apiCallBack) {
        // Only null is rejected; an empty list still goes on to the dialog.
        if (imgPathList == null) {
            apiCallBack.onFinished(Constants.StatusCode.FACEBOOK_SHARE_FAIL, "imgPathList 不能为空");
            return;
        }
        if (!canShow(apiCallBack)) {
            return;
        }
        initFacebook();

        ShareDialog shareDialog = new ShareDialog(FunSDK.getInstance().getActivity());
        // Registered with the VIDEO tag, so an error here does not trigger the photo fallback.
        registerCallback(shareDialog, apiCallBack, VIDEO, null);
        ShareMediaContent.Builder builder = new ShareMediaContent.Builder();
        for (String imgPath : imgPathList) {
            SharePhoto.Builder photoBuilder = new SharePhoto.Builder();
            photoBuilder.setImageUrl(Uri.fromFile(new File(imgPath)));
            builder.addMedium(photoBuilder.build());
        }
        // AUTOMATIC lets the SDK choose how to present the dialog.
        shareDialog.show(builder.build(), ShareDialog.Mode.AUTOMATIC);
    }

    /**
     * FB 分享回调注册
     *
     * @param dialog      dialog
     * @param apiCallBack 回调数据
     * @param postType    发布类型
     * @param uri         uri
     */
    private void registerCallback(ShareDialog dialog, ApiCallBack<String> apiCallBack, int postType, Uri uri) {
        // The request code ties this dialog's result to the check in onActivityResult.
        dialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                LogUtil.d("share onSuccess");
                // Success is reported with an empty message.
                apiCallBack.onFinished(Constants.StatusCode.FACEBOOK_SHARE_SUCCESS, "");
            }

            @Override
            public void onCancel() {
                LogUtil.d("share onCancel");
                apiCallBack.onFinished(Constants.StatusCode.FACEBOOK_SHARE_CANCEL, "share cancel");
            }

            @Override
            public void onError(FacebookException error) {
                error.printStackTrace();
                LogUtil.e("share onError:" + error.toString());
                // On a photo error the image is also handed to the Facebook app.
                if (postType == PHOTO) {
                    startActivityShow(uri);
                }
                apiCallBack.onFinished(Constants.StatusCode.FACEBOOK_SHARE_FAIL, error.toString());
            }
        }, FACEBOOK_SOCIAL_REQUEST_CODE);
    }


    /**
     * Sends the image through ACTION_SEND, aimed at the com.facebook.katana package. If no
     * activity resolves, nothing starts and no callback is made.
     */
    public void startActivityShow(Uri uri) {
        Activity activity = FunSDK.getInstance().getActivity();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.setPackage("com.facebook.katana");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // On API 19 and below, read access to the URI is granted explicitly to each package that
        // can handle the intent.
        if (Build.VERSION.SDK_INT <= 19) {
            List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(
                    intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                activity.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * @see Activity #onActivityResult(int, int, Intent)
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored. initFacebook covers a result that arrives before any
        // share has created the manager.
        if (requestCode == FACEBOOK_SOCIAL_REQUEST_CODE) {
            initFacebook();
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
