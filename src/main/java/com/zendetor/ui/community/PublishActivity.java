/*
 * Screen for composing and publishing a post made of text, up to nine picked or captured media
 * items and an optional place. Three places recompute whether the send button is enabled from the
 * input text and selectedPaths: text edits, adapter range changes and picker results. Media chosen
 * through PictureSelector comes back in onActivityResult under request 188, which rebuilds
 * selectedMedia, selectedPaths and mediaType. Tapping the location row runs a one-shot AMap fix,
 * reverse-geocodes it and opens LocationActivity with nearby places, whose result fills the
 * location label. Sending builds a parameter map and hands it, with selectedPaths, to
 * PublishBlogPresenter together with this screen as the callback.
 */
package com.zendetor.ui.community;

import com.luck.picture.lib.eventbus.EventBus;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.zendetor.R;
import com.zendetor.adapter.PictureGridAdapter;
import com.zendetor.event.BlogPublishedEvent;
import com.zendetor.presenter.PublishBlogPresenter;
import com.zendetor.tool.CommonUtils;
import com.zendetor.tool.DensityUtil;
import com.zendetor.tool.Logger;
import com.zendetor.tool.PermissionConstants;
import com.zendetor.tool.PermissionUtils;
import com.zendetor.tool.TitleBarBuilder;
import com.zendetor.tool.ToastUtil;
import com.zendetor.ui.base.BaseActivity;
import com.zendetor.ui.callback.TextResultView;
import com.zendetor.view.refreshview.decoration.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.widget.PhotoPopupWindow;

/**
 * Implements TextResultView so it can pass itself to publishBlog, which gives the presenter the
 * onPublished callback below.
 */
public class PublishActivity extends BaseActivity implements TextResultView {

    /**
     * Hold the outcome of the last location request (code 2) and storage/camera request (code 3),
     * written in onRequestPermissionsResult.
     */
    private boolean sdcardPermissionGranted, gpsPermissionGranted;
    /**
     * Filled by collectDeniedPermissions in requestPermissionsIfNeeded and sent as one request
     * with code 3.
     */
    private List<String> pendingPermissions = new ArrayList<>();

    private RecyclerView imageRecycler;
    private PictureGridAdapter imageAdapter;
    /**
     * Current picker selection, passed back to the picker as preselection and to the adapter for
     * display; onActivityResult replaces this reference with the picker's returned list.
     */
    private List<LocalMedia> selectedMedia = new ArrayList<>();
    /**
     * Gallery filter used only by openGallery; openCamera takes its mode from the popup choice
     * instead.
     */
    private int pickerMode = PictureMimeType.ofAll();
    private int pickerStyle = R.style.picture_default_style;
    /**
     * Paths uploaded with the post, one per selected item in selectedMedia order;
     * ImageListObserver removes entries by adapter position, so the two lists must stay
     * index-aligned.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * Value of the "type" field in the publish map, 0 or 1, set from the first picked item.
     */
    private int mediaType = 0;

    private EditText inputEditText;
    private TextView locationText;
    private Button submitButton;

    private RelativeLayout cameraLayout, albumLayout;
    private LinearLayout locationLayout;
    private ImageView locationIcon, cameraIcon, albumIcon;

    /**
     * Popup offering picture or video capture, anchored below popupParentLayout when the camera
     * row is tapped.
     */
    private PhotoPopupWindow pickerPopup;
    private RelativeLayout popupParentLayout;

    private TextView wordCountText;
    private ImageListObserver imageObserver;
    private View subContentView;
    private RelativeLayout.LayoutParams contentLayoutParams;

    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    private GeocodeSearch reverseGeocoder;
    /**
     * Last successful fix; its coordinates go out as latitude and longitude on publish, and it is
     * reset to null when LocationActivity returns no intent.
     */
    private LatLonPoint currentLatLng = null;
    public AMapLocationListener locationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // A null location is dropped without logging.
            if (null != aMapLocation) {
                Logger.debug("onLocationChanged()   aMapLocation.getErrorCode() = " + aMapLocation.getErrorCode());
                // Error code 0 marks success; any other code is only logged, so no place list is
                // shown and the user must tap again.
                if (0 == aMapLocation.getErrorCode()) {
                    //地址编码
                    LatLonPoint mylatLng = new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    currentLatLng = mylatLng;
                    // Asks for places within a radius of 200 around the fix; the third argument
                    // names the coordinate type of the point.
                    RegeocodeQuery query = new RegeocodeQuery(mylatLng,
                            200.0F,
                            "autonavi");
                    // reverseGeocoder is created in startLocation together with the client that
                    // delivers these callbacks.
                    reverseGeocoder.getFromLocationAsyn(query);
                } else {
                    Logger.debug("onLocationChanged()  AmapError", "location Error, ErrCode:" + aMapLocation.getErrorCode()
                            + ", errInfo:"
                            + aMapLocation.getErrorInfo());
                }
            }
        }
    };
    /**
     * Receives the reverse-geocode result started in locationListener and turns it into the place
     * picker screen.
     */
    GeocodeSearch.OnGeocodeSearchListener searchListener = new GeocodeSearch.OnGeocodeSearchListener() {
        @Override
        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int resultCode) {
            // 1000 is the success code here; any other code leaves the page unchanged with no
            // message.
            if (resultCode == 1000) {
                //定位成功后，跳转到地址选择页面
                List<PoiItem> poiItemList = regeocodeResult.getRegeocodeAddress().getPois();
                Intent myIntent = new Intent(PublishActivity.this, LocationActivity.class);
                // PoiItem is Parcelable, so the places go over as a parcelable list.
                myIntent.putParcelableArrayListExtra("locationList", new ArrayList<>(poiItemList));
                // locationRequestCode is declared after this listener, but it is an instance field
                // set during construction, so it already holds 1000 when this callback runs.
                startActivityForResult(myIntent, locationRequestCode);
            }
        }
        // Only getFromLocationAsyn is called on reverseGeocoder, so this forward-geocode callback
        // stays empty.
        @Override
        public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

        }
    };
    /**
     * Shared by the LocationActivity launch and the branch in onActivityResult that reads its
     * answer.
     */
    private int locationRequestCode = 1000;

    private void startLocation() {
        // Without the location permission the tap asks for it (request 2); the user taps again
        // after granting.
        if (!PermissionUtils.hasPermissions(this, PermissionConstants.LOCATION_PERMISSIONS)) {
            requestPermissions(PermissionConstants.LOCATION_PERMISSIONS, 2);
            return;
        }
        // The client, its options and the geocoder are built once, on the first tap. Later taps
        // only call locationClient.startLocation() again.
        if (locationClient == null) {
            // 初始化定位
            locationClient = new AMapLocationClient(getApplicationContext());
            //设置定位回调监听
            locationClient.setLocationListener(locationListener);

            // 初始化定位参数对象
            locationOption = new AMapLocationClientOption();
            //设置定位模式为Hight_Accuracy，高精度模式。
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // Once-location mode asks for a single fix per startLocation call, which is why each
            // tap restarts the client.
            locationOption.setInterval(2000L);
            locationOption.setOnceLocation(true);
            // Address data is requested on the fix, though locationListener uses only the latitude
            // and longitude.
            locationOption.setNeedAddress(true);
            locationClient.setLocationOption(locationOption);

            reverseGeocoder = new GeocodeSearch(getApplicationContext());
            reverseGeocoder.setOnGeocodeSearchListener(searchListener);
        }

        locationClient.startLocation();
    }

    /**
     * Opens the PictureSelector camera in mode 1 or 2 chosen in pickerListener; the capture
     * returns through onActivityResult with request 188, just like a gallery pick.
     * selectionMode(1) is single selection, cropping is on with a free-style frame, and
     * selectedMedia is passed so the picker knows what is already chosen.
     */
    private void openCamera(int mode) {
        PictureSelector.create(this)
                .openCamera(mode)
                .theme(pickerStyle)
                .maxSelectNum(9)
                .minSelectNum(1)
                .selectionMode(1)
                .previewImage(true)
                .previewVideo(true)
                .enablePreviewAudio(true)
                .recordVideoSecond(10)
                .enableCrop(true)
                .compress(false)
                .glideOverride(160, 160)
                .withAspectRatio(0, 0)
                .freeStyleCropEnabled(true)
                .circleDimmedLayer(true)
                .showCropFrame(true)
                .selectionMedia(selectedMedia)
                .previewEggs(false)
                .minimumCompressSize(100)
                .forResult(188);
    }

    /**
     * Shows an alert whose click listener opens this app's system details page, where a denied
     * permission can be switched on by hand.
     */
    private void showPermissionDialog(String message) {
        PermissionUtils.showAlert(this, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent settingIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                        Uri.parse("package:" + getPackageName()));
                startActivity(settingIntent);
            }
        });
    }

    /**
     * Runs only on API 23 and above, where runtime permissions exist. When the combined storage
     * and camera check fails, the denied entries from both groups are gathered and requested
     * together under code 3, which onRequestPermissionsResult answers.
     */
    private void requestPermissionsIfNeeded() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionUtils.hasPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"})) {
                PermissionUtils.collectDeniedPermissions(this, pendingPermissions, PermissionConstants.STORAGE_PERMISSIONS);
                PermissionUtils.collectDeniedPermissions(this, pendingPermissions, PermissionConstants.CAMERA_PERMISSIONS);
                if (pendingPermissions.size() > 0) {
                    requestPermissions(pendingPermissions.toArray(new String[pendingPermissions.size()]), 3);
                }
            }
        }
    }

    @Override
    public void onPublished(String text) {
        // The text argument is ignored. A fixed toast is shown, a BlogPublishedEvent is posted on
        // the bus registered in onCreate, and the page closes.
        ToastUtil.getInstance().show("发布成功");
        EventBus.getDefault().post(new BlogPublishedEvent());
        finish();
    }

    /**
     * Registered on imageAdapter in onCreate and unregistered in onDestroy. It treats
     * positionStart as the index of an item to drop from selectedPaths and ignores itemCount, then
     * reapplies the send button rule.
     */
    public class ImageListObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            selectedPaths.remove(positionStart);
            // Same enable rule as afterTextChanged and onActivityResult: any text, or at least one
            // path, turns the button on; otherwise it is disabled and greyed.
            if (inputEditText.getText().toString().length() > 0 || selectedPaths.size() > 0) {
                submitButton.setEnabled(true);
                submitButton.setBackgroundResource(R.drawable.fabu_btn_bg);
                submitButton.setTextColor(Color.parseColor("#ffffff"));
            } else {
                submitButton.setEnabled(false);
                submitButton.setBackgroundResource(R.drawable.fabu_btn_unclickbale_bg);
                submitButton.setTextColor(Color.parseColor("#d2d2d2"));
            }
        }
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The cursor end is read before any truncation, so it can be restored after the field
            // is rewritten.
            Editable text = inputEditText.getText();
            String inputText = text.toString().trim();
            int cursorPosition = Selection.getSelectionEnd(text);
            // Shows the trimmed length first, so an empty or all-space field reads 0/300 because
            // the loop below does not run.
            wordCountText.setText(String.valueOf(inputText.length()) + "/300");
            int inputCount = 0;
            // Counts Java chars, which are UTF-16 units, so a character outside the basic plane
            // counts as two toward the 300 limit.
            for(int index = 0; index < inputText.length(); index++){
                char inputChar = inputText.charAt(index);
                inputCount++;
                wordCountText.setText(String.valueOf(inputCount) + "/300");
                if(inputCount > 300){  //判断是否大于最大输入字符
                    String limitString = inputText.substring(0, index);
                    // setText inside this callback re-enters the watcher with the shortened text
                    // before this loop goes on.
                    inputEditText.setText(limitString);
                    Editable editable = inputEditText.getText();
                    int length = editable.length();
                    // Clamps the saved cursor to the new length so setSelection stays inside the
                    // text.
                    if(cursorPosition > length){
                        cursorPosition = editable.length();
                    }
                    Selection.setSelection(editable, cursorPosition);  //设置新的光标所在位置
                    ToastUtil.getInstance().showAtOffset("最大长度为300字！", 0);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Uses the untrimmed length, so a field of only spaces enables sending while the
            // counter above shows 0/300.
            if (s.length() > 0 || (selectedPaths!= null && selectedPaths.size() > 0)) {
                submitButton.setEnabled(true);
                submitButton.setBackgroundResource(R.drawable.fabu_btn_bg);
                submitButton.setTextColor(Color.parseColor("#ffffff"));
            } else {
                submitButton.setEnabled(false);
                submitButton.setBackgroundResource(R.drawable.fabu_btn_unclickbale_bg);
                submitButton.setTextColor(Color.parseColor("#d2d2d2"));
            }
        }
    };

    /**
     * Maps popup row 0 to camera mode 1 (picture) and row 1 to mode 2 (video); any other row
     * leaves -1 and opens nothing.
     */
    PhotoPopupWindow.OnItemClickListener pickerListener = new PhotoPopupWindow.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // This local shadows the pickerMode field, so the gallery filter is left untouched.
            int pickerMode = -1;
            switch (position) {
                case 0://图片
                {
                    pickerMode = 1;
                }
                break;
                case 1://视频
                {
                    pickerMode = 2;
                }
                break;
            }
            if (pickerMode > 0) {
                openCamera(pickerMode);
            }
        }
    };

    /**
     * Called from the adapter's add cell. Without storage permission it only requests permissions,
     * so the user taps again after granting.
     */
    private PictureGridAdapter.OnAddClickListener addImageListener = new PictureGridAdapter.OnAddClickListener() {
        @Override
        public void onAddClick() {
            if (PermissionUtils.hasPermissions(PublishActivity.this, PermissionConstants.STORAGE_PERMISSIONS)) {
                // 图片选取器
                openGallery();
            } else {
                requestPermissionsIfNeeded();
            }
        }
    };

    /**
     * Multi-select gallery (selectionMode 2) of up to 9 items, filtered by pickerMode, with the
     * in-grid camera tile turned off. Passing selectedMedia preselects the current picks, and the
     * result returns as request 188.
     */
    public void openGallery() {
        PictureSelector.create(this)
                .openGallery(pickerMode)
                .theme(pickerStyle)
                .maxSelectNum(9)
                .minSelectNum(1)
                .imageSpanCount(3)
                .selectionMode(2)
                .previewImage(true)
                .previewVideo(true)
                .enablePreviewAudio(true)
                .isCamera(false)
                .isZoomAnim(true)
                .glideOverride(160, 160)
                .isGif(true)
                .openClickSound(false)
                .selectionMedia(selectedMedia)
                .recordVideoSecond(10)
                .minimumCompressSize(100)
                .forResult(188);
    }


    /**
     * Handles two request codes: locationRequestCode from LocationActivity and 188 from both
     * picker builders.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The location branch runs whatever the result code is; a returned intent without the
        // locationinfo extra leaves the label as it was.
        if(requestCode == locationRequestCode && data != null) {
            if (data.hasExtra("locationinfo")) {
                locationText.setText(data.getStringExtra("locationinfo"));
            }
        } else if (requestCode == locationRequestCode) {
            // When LocationActivity returns no intent, the coordinates and label are reset, and
            // the send handler then treats the default label as no place.
            currentLatLng = null;
            locationText.setText("定位你的位置");
        }

        // Picker results are read only on RESULT_OK, so a cancelled pick keeps the earlier
        // selection and paths.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 188 is the request code both picker builders end with (.forResult(188)).
                case 188: {
                    //相册返回
                    selectedMedia = PictureSelector.obtainMultipleResult(data);
                    if (selectedMedia.size() > 0) {
                        LocalMedia localMedia = selectedMedia.get(0);
                        // Only the first item decides the type sent on publish: 1 if it matches
                        // PictureMimeType.ofVideo(), otherwise 0.
                        boolean isVideo = PictureMimeType.isPictureType(localMedia.getPictureType()) == PictureMimeType.ofVideo();
                        mediaType = isVideo ? 1 : 0;
                    }
                    // 清除之前选择的图片集
                    selectedPaths.clear();
                    for (LocalMedia media : selectedMedia) {
                        // Both halves need media.isCut(), so the cropped path wins whether or not the
                        // item was also compressed. Next comes the compressed path, and last the
                        // original.
                        if (media.isCut() && !media.isCompressed() || (media.isCut() && media.isCompressed())) {
                            // 裁剪过
                            selectedPaths.add(media.getCutPath());
                        } else if (media.isCompressed()) {
                            // 压缩过
                            selectedPaths.add(media.getCompressPath());
                        } else {
                            //原图
                            selectedPaths.add(media.getPath());
                        }
                    }
                    // Reapplies the send button rule now that the path list has changed.
                    if (inputEditText.getText().toString().length() > 0 || selectedPaths.size() > 0) {
                        submitButton.setEnabled(true);
                        submitButton.setBackgroundResource(R.drawable.fabu_btn_bg);
                        submitButton.setTextColor(Color.parseColor("#ffffff"));
                    } else {
                        submitButton.setEnabled(false);
                        submitButton.setBackgroundResource(R.drawable.fabu_btn_unclickbale_bg);
                        submitButton.setTextColor(Color.parseColor("#d2d2d2"));
                    }
                    // The grid starts hidden in onCreate and is shown on the first non-empty pick;
                    // an empty result does not hide it again.
                    if (selectedMedia.size() > 0) {
                        imageRecycler.setVisibility(View.VISIBLE);
                    }
                    // The adapter still holds the old list reference, so the new one is set before
                    // notifying.
                    imageAdapter.setPictures(selectedMedia);
                    imageAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.rl_tuku:
                // 图片选取器
                openGallery();
                break;
            case R.id.rl_paizhao:
                //拍照
                if (pickerPopup != null) {
                    if (pickerPopup.isShowing()) {
                        pickerPopup.dismiss();
                    }
                    pickerPopup.showAsDropDown(popupParentLayout);
                }
                break;
            case R.id.ll_getlocation:
                // 调用定位功能
                startLocation();
                break;
            case R.id.btn_main_right:
                // 发布动态
                // 用户是否已登录
                if (CommonUtils.getUserInfo() == null) {
                    ToastUtil.getInstance().show("请先登录");
                    return;
                }
                Map<String, Object> mPublishDynamic = new HashMap();
                mPublishDynamic.put("owner_id", CommonUtils.getUserInfo().id);
                // This stays 0 until media is picked and the first item is of the PictureMimeType.ofVideo() type.
                mPublishDynamic.put("type", mediaType);
                // Content is put as the Editable itself, untrimmed, and left out entirely when the
                // field is empty.
                if (inputEditText.getText().length() > 0) {
                    mPublishDynamic.put("content", inputEditText.getText());
                }
                String actLocation = locationText.getText().toString();
                // The default label and an empty label both mean no place, so "site" is sent only
                // after a place came back from LocationActivity.
                if (actLocation != null && !"定位你的位置".equals(actLocation) && actLocation.length() > 0) {
                    mPublishDynamic.put("site", actLocation);
                }

                // Coordinates come from the last successful fix and are sent whenever it is set,
                // independent of the "site" field.
                if (currentLatLng != null) {
                    mPublishDynamic.put("latitude", currentLatLng.getLatitude());
                    mPublishDynamic.put("longitude", currentLatLng.getLongitude());
                }
                // Paths travel apart from the map, and this screen is passed as the TextResultView
                // whose onPublished closes the page.
                publishPresenter.publishBlog(mPublishDynamic, selectedPaths, this);
                break;
        }
    }

    /**
     * Created in onCreate, then detached and set to null in onDestroy.
     */
    private PublishBlogPresenter publishPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setStatusBarColor("#f4f4f4");
        super.onCreate(savedInstanceState);
        // 注册事件总线
        EventBus.getDefault().register(this);
        publishPresenter = new PublishBlogPresenter(this);
        setContentView(R.layout.activity_publish);

        subContentView = findViewById(R.id.sub_content);
        contentLayoutParams = (RelativeLayout.LayoutParams) subContentView.getLayoutParams();

        popupParentLayout = (RelativeLayout) findViewById(R.id.rl_public_parent);
        wordCountText = (TextView)findViewById(R.id.publish_text_num);
        wordCountText.setText("0/300");
        locationLayout = (LinearLayout)findViewById(R.id.ll_getlocation);
        locationLayout.setOnClickListener(this);
        locationText = (TextView)findViewById(R.id.tv_my_location);
        inputEditText = (EditText)findViewById(R.id.input_text);
        inputEditText.addTextChangedListener(textWatcher);
        imageRecycler = (RecyclerView) findViewById(R.id.recycler);
        // Three-column vertical grid; the adapter is given the same span count of 3.
        FullyGridLayoutManager imageLayoutManager = new FullyGridLayoutManager(this, 3,
                GridLayoutManager.VERTICAL, false);
        imageRecycler.setLayoutManager(imageLayoutManager);
        imageAdapter = new PictureGridAdapter(this, addImageListener, 3);
        imageAdapter.setPictures(selectedMedia);
        // Matches the maxSelectNum(9) used by both picker builders.
        imageAdapter.setMaxCount(9);
        imageObserver = new ImageListObserver();
        imageAdapter.registerAdapterDataObserver(imageObserver);
        imageRecycler.setAdapter(imageAdapter);
        imageRecycler.addItemDecoration(new SpaceItemDecoration(DensityUtil.dpToPx(3.8f)));
        // Kept hidden until onActivityResult gets a non-empty pick.
        imageRecycler.setVisibility(View.GONE);

        // 图片预览
        imageAdapter.setOnItemClickListener(new PictureGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                if (selectedMedia.size() > 0) {
                    LocalMedia media = selectedMedia.get(position);
                    // This local mediaType only picks the preview style (1 picture, 2 video, 3
                    // audio) and does not change the field sent on publish; any other value does
                    // nothing.
                    int mediaType = PictureMimeType.pictureToVideo(media.getPictureType());

                    switch (mediaType) {
                        case 2:
                            //视频预览
                            PictureSelector.create(PublishActivity.this).externalPictureVideo(media.getPath());
                            break;
                        case 3:
                            //音频预览
                            PictureSelector.create(PublishActivity.this).externalPictureAudio(media.getPath());
                            break;
                        case 1:
                            //图片预览
                            PictureSelector.create(PublishActivity.this).externalPicturePreview(position, selectedMedia);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        // Asks for storage and camera permissions up front on API 23 and above, before any picker
        // is opened.
        requestPermissionsIfNeeded();

        locationIcon = (ImageView) findViewById(R.id.iv_dingwei_publish);
        locationIcon.setBackgroundResource(R.drawable.dingwei_publish);
        cameraIcon = (ImageView) findViewById(R.id.iv_paizhao);
        cameraIcon.setBackgroundResource(R.drawable.paizhao_icon);
        albumIcon = (ImageView) findViewById(R.id.iv_tuku);
        albumIcon.setBackgroundResource(R.drawable.tuku_icon);
        albumLayout = (RelativeLayout) findViewById(R.id.rl_tuku);
        cameraLayout = (RelativeLayout) findViewById(R.id.rl_paizhao);
        albumLayout.setOnClickListener(this);
        cameraLayout.setOnClickListener(this);

        // The title bar's right button becomes submitButton and shares this activity's onClick,
        // where its id routes to the publish branch.
        submitButton = new TitleBarBuilder(this)
                .setTitle("发布")
                .setRightButton(R.drawable.fabu_btn_unclickbale_bg, DensityUtil.dpToPx(44.0F), DensityUtil.dpToPx(29.0F), "发送", "#d2d2d2")
                .setRightButtonClickListener(this)
                .setTitleBarColor("#f4f4f4")
                .setBackClickListener(this)
                .getRightButton();

        pickerPopup = new PhotoPopupWindow(this);
        pickerPopup.setOnItemClickListener(pickerListener);
        // Starts disabled to match the greyed style set above, until text or media arrives.
        submitButton.setEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        // The geocoder is only dropped when location was started, because both are created
        // together in startLocation.
        if (null != locationClient) {
            // 结束定位
            locationClient.onDestroy();
            reverseGeocoder = null;
        }

       // Pairs with the registration in onCreate; the observer is an inner class holding this
       // activity.
       imageAdapter.unregisterAdapterDataObserver(imageObserver);
       CommonUtils.fixInputMethodLeak(this);

        if(publishPresenter != null){
            publishPresenter.detach();
            publishPresenter = null;
        }
    }

    /**
     * Request 2 comes from startLocation and request 3 from requestPermissionsIfNeeded. A denial
     * opens the settings dialog with a translated message; a grant does nothing more, so the
     * action that asked must be repeated.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case 2:
                // 第2组请求权限, 地理定位相关
                gpsPermissionGranted = PermissionUtils.allGranted(grantResults);
                if (!gpsPermissionGranted) {
                    // GPS地理定位权限没开, 提示用户
                    showPermissionDialog(CommonUtils.translate("gps_tips"));
                }
                break;
            case 3:
                // 第3组请求权限 sdcard存储权限
                sdcardPermissionGranted = PermissionUtils.allGranted(grantResults);
                if (!sdcardPermissionGranted) {
                    // 存储权限没打开, 提示用户
                    showPermissionDialog(CommonUtils.translate("sdcard_tips"));
                }
                break;
            default:
                break;
        }
    }
}
